/*
 * Supplies the rows of a list-style article index. Each article is numbered by its position, and
 * titles whose ids appear in the read-id list are dimmed. The number shown depends on the
 * ascending flag: it counts up from 1, or down from totalCount. The article list and the read-id
 * list are held by reference and changed in place by addArticles, clearArticles, markRead and
 * reverseOrder. Of these, only reverseOrder notifies the view.
 */
package com.sina.sinablog.ui.serial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.serial.SerialIndex;

import java.util.Collections;
import java.util.List;

public class SerialIndexAdapter extends BaseAdapter {
	private List<SerialIndex.ArticleListBean> articles;
	private Context context;
	private List<String> readIds;
	private boolean ascending;
	private int totalCount;

	private int numberColor;
	private int unreadTitleColor;
	private int readTitleColor;
	private int dividerColor;

	public SerialIndexAdapter(Context context, List<SerialIndex.ArticleListBean> articles,
							  int totalCount, boolean ascending, List<String> readIds,
							  int themeMode) {
		this.context = context;
		this.articles = articles;
		this.totalCount = totalCount;
		this.ascending = ascending;
		this.readIds = readIds;
		updateThemeColors(themeMode);
	}

	/**
	 * Modes other than 0 and 1 leave every colour at zero.
	 */
	private void updateThemeColors(int themeMode) {
		switch (themeMode) {
			case 0:
				numberColor = 0xFF999999;
				unreadTitleColor = 0xFF333333;
				readTitleColor = 0xFF999999;
				dividerColor = 0xFFEDEDED;
				break;
			case 1:
				numberColor = 0xFF666666;
				unreadTitleColor = 0xFF808080;
				readTitleColor = 0xFF666666;
				dividerColor = 0xFF262626;
				break;
		}
	}

	public void addArticles(List<SerialIndex.ArticleListBean> articles) {
		this.articles.addAll(articles);
	}

	public void markRead(String articleId) {
		// Skips ids already present, so this method never adds a duplicate; contains is a linear
		// scan of the list.
		if (!readIds.contains(articleId)) {
			readIds.add(articleId);
		}
	}

	public void clearArticles() {
		this.articles.clear();
	}

	public void setReadIds(List<String> readIds) {
		this.readIds = readIds;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public SerialIndex.ArticleListBean getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexViewHolder holder;
		// Inflates the row and caches its child views only for a new row; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.serial_detail_index_item, null);
			holder = new IndexViewHolder();
			holder.numberView = (TextView) convertView.findViewById(R.id.index_number);
			holder.nameView = (TextView) convertView.findViewById(R.id.index_name);
			holder.dividerView = convertView.findViewById(R.id.index_divider);
			convertView.setTag(holder);
		} else {
			holder = (IndexViewHolder) convertView.getTag();
		}

		final SerialIndex.ArticleListBean article = articles.get(position);

		holder.numberView.setTextColor(numberColor);
		holder.dividerView.setBackgroundColor(dividerColor);

		// With totalCount 50, position 0 shows 1 when ascending and 50 when descending, and
		// position 2 shows 3 or 48.
		holder.numberView.setText(ascending ? ((position + 1) + "") : ((totalCount - position) + ""));
		holder.nameView.setText(article.getArticle_title());

		// A title is dimmed only if its id is in readIds; this check scans that list on every
		// bind.
		if (readIds.contains(article.getArticle_id())) {
			holder.nameView.setTextColor(readTitleColor);
		} else {
			holder.nameView.setTextColor(unreadTitleColor);
		}

		// The first row hides its divider but keeps its space, because INVISIBLE still takes up
		// room in the layout.
		if (position == 0) {
			holder.dividerView.setVisibility(View.INVISIBLE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public void reverseOrder(boolean ascending) {
		this.ascending = ascending;
		// Reverses the loaded articles in place, then flips the numbering direction to match the
		// new order.
		Collections.reverse(articles);
		notifyDataSetChanged();
	}

	private class IndexViewHolder {
		TextView numberView;
		TextView nameView;
		View dividerView;
	}
}
