/*
 * Feeds a RecyclerView with serial entries followed by one trailing load-more footer. The item
 * count is therefore always the list size plus one, and only the last position gets the footer
 * view type. The theme mode picks a fixed set of colours, cover alpha and frame drawable once in
 * the constructor, and every bind copies those values onto its row. The adapter keeps the last
 * footer holder it created so the owner can switch it between loading and no-more states. The
 * noMoreData flag lets a footer created later start in the no-more state. The item list is shared
 * with the caller and changed in place by addData and clearData, which do not notify observers
 * themselves.
 */
package com.sina.sinablog.ui.serial;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.serial.SerialClassifiedBlog;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

import java.text.DecimalFormat;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 长篇连载分类文章列表
 */
public class SerialClassifiedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type for the single trailing footer row; onCreateViewHolder tests it to choose which
	 * holder to inflate.
	 */
	public static int loadMoreViewType = 1;
	public static int normalViewType = 0;

	private Context context;
	private List<SerialClassifiedBlog.SerialListBean> items;
	/**
	 * Most recent footer holder built by onCreateViewHolder; it stays null until the footer is
	 * first created, which is why showLoadingFooter and showNoMoreFooter check it.
	 */
	private FooterViewHolder footerHolder;
	/**
	 * Remembered so that a footer holder created after showNoMoreFooter was called still starts in
	 * the no-more state.
	 */
	private boolean noMoreData = false;

	private int themeMode;
	private float coverAlpha;
	private int titleColor;
	private int subTextColor;
	private int footerBackgroundColor;
	private int frameDrawableRes;

	public SerialClassifiedAdapter(Context context, List<SerialClassifiedBlog.SerialListBean> items, int themeMode) {
		this.context = context;
		this.items = items;
		this.themeMode = themeMode;
		updateThemeColors();
	}

	/**
	 * Only modes 0 and 1 assign anything; any other mode leaves every field at its default zero
	 * value.
	 */
	private void updateThemeColors() {
		switch (themeMode) {
			case 0:
				coverAlpha = 1;
				titleColor = 0xFF333333;
				subTextColor = 0xFF999999;
				footerBackgroundColor = 0xFFFFFFFF;
				frameDrawableRes = R.drawable.round_corners_frame;
				break;
			case 1:
				coverAlpha = 0.6652174f;
				titleColor = 0xFF808080;
				subTextColor = 0xFF666666;
				footerBackgroundColor = 0xFF191919;
				frameDrawableRes = R.drawable.round_corners_frame_night;
				break;
		}
	}

	/**
	 * Appends to the list the caller passed in; the caller must notify the RecyclerView
	 * afterwards, since this method does not.
	 */
	public void addData(List<SerialClassifiedBlog.SerialListBean> items) {
		this.items.addAll(items);
	}

	public void clearData() {
		this.items.clear();
	}

	@Override
	public int getItemCount() {
		// One extra slot for the footer, so an empty list still yields a count of 1 and shows only
		// the footer.
		return items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// With 5 items the count is 6, so position 5 is the footer and positions 0 to 4 are items.
		if (position == getItemCount() - 1) {
			return loadMoreViewType;
		}
		return normalViewType;
	}

	private int dpToPx(int dp) {
		// Converts dp to pixels for the current display density and truncates the result, e.g. 16
		// dp at density 2.0 gives 32 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public void showLoadingFooter() {
		if (footerHolder != null) {
			footerHolder.showLoading();
		}
	}

	public void showNoMoreFooter() {
		// Set before the null check so the state is kept even when no footer exists yet.
		noMoreData = true;
		if (footerHolder != null) {
			footerHolder.showNoMore();
		}
	}

	private String formatReadCount(String count) {
		// count must be a decimal integer string, because Integer.valueOf throws
		// NumberFormatException otherwise; values below 10000 are returned as the original string.
		int n = Integer.valueOf(count);
		if (n >= 10000) {
			DecimalFormat formatter = new DecimalFormat("#.#");
			// The count is divided by 10000 and shown with at most one decimal, so 123456 becomes
			// 12.3 and 20000 becomes 2, each followed by the ten-thousand unit.
			count = formatter.format(n / 10000.0) + "万";
		}
		return count;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder) {
			final ItemViewHolder itemHolder = (ItemViewHolder) holder;
			final SerialClassifiedBlog.SerialListBean bean = items.get(position);

			// The column is taken as position mod 3: positions 0, 3, 6 sit left with a 16 dp left
			// margin, positions 1, 4, 7 are centred, and positions 2, 5, 8 sit right with a 16 dp
			// right margin. Both margins are set in every branch because a recycled holder keeps
			// the params of its previous row.
			if (position % 3 == 0) {
				itemHolder.itemLayout.setGravity(Gravity.LEFT);
				((RecyclerView.LayoutParams) itemHolder.itemLayout.getLayoutParams()).leftMargin = dpToPx(16);
				((RecyclerView.LayoutParams) itemHolder.itemLayout.getLayoutParams()).rightMargin = 0;
			} else if (position % 3 == 1) {
				itemHolder.itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				((RecyclerView.LayoutParams) itemHolder.itemLayout.getLayoutParams()).leftMargin = 0;
				((RecyclerView.LayoutParams) itemHolder.itemLayout.getLayoutParams()).rightMargin = 0;
			} else if (position % 3 == 2) {
				itemHolder.itemLayout.setGravity(Gravity.RIGHT);
				((RecyclerView.LayoutParams) itemHolder.itemLayout.getLayoutParams()).leftMargin = 0;
				((RecyclerView.LayoutParams) itemHolder.itemLayout.getLayoutParams()).rightMargin = dpToPx(16);
			}

			// Theme values are written on every bind, including to freshly inflated holders,
			// because the holders store none of them.
			itemHolder.coverImage.setAlpha(coverAlpha);
			itemHolder.titleText.setTextColor(titleColor);
			itemHolder.authorText.setTextColor(subTextColor);
			itemHolder.readCountText.setTextColor(subTextColor);
			itemHolder.roundCornerFrame.setBackgroundResource(frameDrawableRes);

			// Glide loads the cover with a placeholder, rounded corners of radius 8 and no
			// crossfade; calling into() on a reused ImageView replaces any earlier request for
			// that view.
			com.bumptech.glide.Glide.with(context).load(bean.getSerial_pic())
					.placeholder(R.mipmap.default_icon_for_article)
					.bitmapTransform(new RoundedCornersTransformation(context, 8, 0)).dontAnimate().into(itemHolder.coverImage);
			itemHolder.titleText.setText(bean.getSerial_title());
			itemHolder.authorText.setText(bean.getSerial_author_nick());
			itemHolder.readCountText.setText(formatReadCount(bean.getSerial_readers_number()) + "阅读");

			// The listener captures this position's bean, and rebinding replaces it, so a recycled
			// row never opens the previous serial.
			itemHolder.innerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.startSerialDetail(context, bean.getBlog_uid(), bean.getClass_id());
				}
			});
		} else if (holder instanceof FooterViewHolder) {
			// The footer only gets theme colours here; its text and spinner state are set by
			// showLoading and showNoMore.
			FooterViewHolder footer = (FooterViewHolder) holder;
			footer.container.setBackgroundColor(footerBackgroundColor);
			footer.loadMoreText.setTextColor(subTextColor);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == loadMoreViewType) {
			// Each footer creation overwrites footerHolder, so only the newest footer responds to
			// showLoadingFooter and showNoMoreFooter.
			footerHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_load_more_foot, parent, false));
			return footerHolder;
		}

		return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.serial_classified_item, parent, false));
	}

	/**
	 * Looks up each child view once at creation so that binding does no view searches.
	 */
	private class ItemViewHolder extends RecyclerView.ViewHolder {
		LinearLayout itemLayout;
		RelativeLayout innerLayout;
		ImageView coverImage;
		TextView titleText;
		TextView authorText;
		TextView readCountText;
		View roundCornerFrame;

		public ItemViewHolder(View view) {
			super(view);
			itemLayout = (LinearLayout) view.findViewById(R.id.classified_layout);
			innerLayout = (RelativeLayout) view.findViewById(R.id.classified_inner_layout);
			coverImage = (ImageView) view.findViewById(R.id.classified_cover);
			titleText = (TextView) view.findViewById(R.id.classified_title);
			authorText = (TextView) view.findViewById(R.id.classified_author);
			readCountText = (TextView) view.findViewById(R.id.classified_read_count);
			roundCornerFrame = view.findViewById(R.id.round_corner_frame);
		}
	}

	/**
	 * Wraps the load-more footer layout. The text view's tag holds the string resource of its
	 * message, and it is set only in the constructor and in setLoadingState.
	 */
	private class FooterViewHolder extends RecyclerView.ViewHolder {
		private View container;
		private TextView loadMoreText;
		private ProgressBar progressBar;
		private BaseRecyclerAdapter helper;

		public FooterViewHolder(View footer) {
			super(footer);
			loadMoreText = (TextView) footer.findViewById(R.id.load_more_text);
			loadMoreText.setTag(R.string.text_list_footer_loading);
			progressBar = (ProgressBar) footer.findViewById(R.id.progressbar);
			container = footer.findViewById(R.id.container);
			// Reads the enclosing adapter's flag, so a footer inflated after showNoMoreFooter
			// opens in the no-more state instead of the loading one.
			if (noMoreData) {
				showNoMore();
			}
		}

		/**
		 * The spinner is shown only when the text view was found, since both changes sit inside
		 * the same null check.
		 */
		public void showLoading() {
			if (loadMoreText != null) {
				loadMoreText.setText(R.string.text_list_footer_loading);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}

		public void showNoMore() {
			if (loadMoreText != null) {
				loadMoreText.setText(R.string.search_more_nodata);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * true shows the loading text and the spinner; false shows the load-failure text and hides
		 * the spinner. Unlike showLoading and showNoMore, this also updates the tag.
		 */
		public void setLoadingState(boolean success) {
			if (loadMoreText != null) {
				if (success) {
					loadMoreText.setText(R.string.text_list_footer_loading);
					loadMoreText.setTag(R.string.text_list_footer_loading);
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
				} else {
					loadMoreText.setText(R.string.text_list_footer_load_fail);
					loadMoreText.setTag(R.string.text_list_footer_load_fail);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
