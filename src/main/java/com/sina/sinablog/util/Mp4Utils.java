/*
 * Joins or trims MP4 files with the mp4parser library and returns true only when the output was
 * written without an exception. concatMp4Files gathers the audio and video tracks of every usable
 * input and appends each kind end to end into one output. cropMp4 keeps a fixed sample range from
 * a single track.
 */
package com.sina.sinablog.util;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

public class Mp4Utils {
	
	@SuppressWarnings("rawtypes")
	public static boolean concatMp4Files(List<String> mp4FilesList, String outFileName) {
		
		@SuppressWarnings("unused")
		boolean success = false;
		
		try {
			
			List<Track> audioTracks = new LinkedList<>();
			List<Track> videoTracks = new LinkedList<>();
			
			@SuppressWarnings("unused")
			Container out = null;
			FileOutputStream fos = null;
			
			// Missing or zero-length files are skipped, so a list of three paths with one missing
			// yields a movie built from the other two, in list order.
			for (String mp4File : mp4FilesList) {
				File file = new File(mp4File);
				if(!file.exists()) continue;
				if(file.length() <= 0) continue;
				Movie movie = MovieCreator.build(mp4File);
				
				// Tracks whose handler is neither "soun" nor "vide" are left out of the result.
				for (Track track : movie.getTracks()) {
					if (track.getHandler().equals("soun")) {
						audioTracks.add(track);
					}
					if (track.getHandler().equals("vide")) {
						videoTracks.add(track);
					}
				}
			}
			
			Movie result = new Movie();

			// Each kind becomes one AppendTrack over its tracks in input order; a kind with no
			// tracks is left out of the movie.
			if (audioTracks.size() > 0) {
				Track[] tracks = new Track[audioTracks.size()];
				audioTracks.toArray(tracks);
				result.addTrack(new AppendTrack(tracks));
			}

			if (videoTracks.size() > 0) {
				Track[] tracks = new Track[videoTracks.size()];
				videoTracks.toArray(tracks);
				result.addTrack(new AppendTrack(tracks));
			}

			out = new DefaultMp4Builder().build(result);

			fos = new FileOutputStream(new File(outFileName));
			out.writeContainer(fos.getChannel());
			fos.close();
			
			success = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
		
	}
	
	/**
	 * 取mp4文件的一段
	 * 
	 * @param mp4FileName 输入的mp4文件
	 * @param outFileName 截取后输出的mp4文件
	 * @return 是否成功
	 */
	public static boolean cropMp4(String mp4FileName, String outFileName) {
		boolean success = false;
		
		// the first sample index to keep
	    long startSample = 200;

	    // the sample index to stop at
	    long endSample = 400; 
	    
	    try {
	        Movie movie = MovieCreator.build(mp4FileName);

	        // Only the first track is kept, whatever its handler, so any other track is dropped; a
	        // file with no tracks throws here, and the method then returns false.
	        Track track = movie.getTracks().get(0);

	        Movie result = new Movie();

	        result.addTrack(new AppendTrack(new CroppedTrack(track, startSample, endSample)));
	        Container out = new DefaultMp4Builder().build(result);

	        FileOutputStream fos = new FileOutputStream(new File(outFileName));
	        out.writeContainer(fos.getChannel());
	        
	        fos.close();
	        
	        success = true;
	        
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return success;
	}
}
