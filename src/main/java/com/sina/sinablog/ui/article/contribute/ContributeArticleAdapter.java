/*
 * Feeds the contribution list. Position 0 is a header showing how many contributions remain and a
 * contribute button, and each later position shows one theme of the article with its name and
 * status. List positions are one ahead of data indexes, so getDataSize, handlerViewHolder and the
 * click handler all add or subtract that header slot. The owning fragment pushes in the remaining
 * count and the article id through the two setters. The contribute button then opens the list page
 * with that id and the current themes.
 */
package com.sina.sinablog.ui.article.contribute;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.topic.ThemeInfoInArticle;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 投稿列表的适配器
 */
public class ContributeArticleAdapter
		extends BaseRecyclerAdapter<BaseViewHolder, ThemeInfoInArticle>
		implements BaseViewHolder.ViewHolderClickListener {

	private Context context;

	/**
	 * Article id forwarded when the contribute button opens the list page; it is null until
	 * setArticleId is called.
	 */
	private String articleId;
	/**
	 * 剩余投稿次数
	 */
	private int deliverChances;

	private final int GENERAL_VIEW_TYPE = 1;
	private static final int HEADER_VIEW_TYPE = 2;

	public ContributeArticleAdapter(Context context, int themeMode) {
		super(context, themeMode);
		this.context = context;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	/**
	 * Skips the redraw when the value is unchanged; otherwise only position 0, the header, is
	 * rebound, which shows or hides the button. Because the field starts at 0, a first call with 0
	 * does nothing and the button stays hidden.
	 */
	public void setDeliverChances(int deliverChances) {
		if (deliverChances == this.deliverChances) {
			return;
		}
		this.deliverChances = deliverChances;
		notifyItemChanged(0);
	}

	@Override
	public int getDataSize() {
		// 第一项为投稿次数的头部
		return super.getDataSize() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Header at position 0; every other position takes the base adapter's type, which
		// obtainViewHolder turns into a general row.
		if (position == 0) {
			return HEADER_VIEW_TYPE;
		}
		return super.getItemViewType(position);
	}

	@Override
	public void handlerViewHolder(BaseViewHolder holder, int pos) {
		if (holder instanceof GeneralViewHolder) {
			GeneralViewHolder generalViewHolder = (GeneralViewHolder) holder;
			// Shift past the header: list position 3 shows data item 2.
			ThemeInfoInArticle info = getItem(pos - 1);
			generalViewHolder.titleView
					.setText(Html.fromHtml(context.getResources().getString(R.string.contribute_name, info.getChannel_name())));
			generalViewHolder.contentView.setText(ThemeInfoInArticle.getStatusResId(info.getBt_status()));
			generalViewHolder.dividerView.setBackgroundColor(dividerColor);
			generalViewHolder.titleView.setTextColor(textColor1);
			generalViewHolder.contentView.setTextColor(textColor1);
		} else if (holder instanceof HeaderViewHolder) {
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
			// The button is shown only while at least one chance remains.
			headerViewHolder.contributeButton.setVisibility(deliverChances > 0 ? View.VISIBLE : View.GONE);
			headerViewHolder.contributeButton.setAlpha(viewAlpha);
			headerViewHolder.titleView.setText(context.getResources().getString(R.string.contribute_chance, deliverChances));
			headerViewHolder.titleView.setTextColor(textColor1);
			headerViewHolder.dividerView.setBackgroundColor(dividerColor);
		}
	}

	@Override
	public void holderOnClickListener(View view, BaseViewHolder holder, int position) {
		if (view.getId() != R.id.tv_contribute_go) {
			// Row taps open the tapped theme; a tap on the header row itself gives realPos -1 and
			// is ignored.
			int realPos = position - 1;
			if (realPos >= 0) {
				ThemeInfoInArticle item = getItem(realPos);
				if (item != null) {
					ActivityNavigator.startThemeFromSample(view.getContext(), item);
				}
			}
		} else {
			// With no chances left the list page is not opened, and a toast explains why.
			if (deliverChances > 0) {
				ActivityNavigator.startContributeArticleList(view.getContext(), articleId,
						(ArrayList<ThemeInfoInArticle>) getData());
			} else {
				ToastUtils.showToast(view.getContext(), R.string.contribute_nothing_tip);
			}
		}
	}

	@Override
	public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {}

	@Override
	public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
		if (viewType != HEADER_VIEW_TYPE) {
			return new GeneralViewHolder(itemView, this);
		} else {
			return new HeaderViewHolder(itemView, this);
		}
	}

	@Override
	public int getItemLayoutId(int viewType) {
		int res = R.layout.item_contribute_general;
		if (viewType == HEADER_VIEW_TYPE) {
			res = R.layout.item_contribute_header;
		}
		return res;
	}

	private static class GeneralViewHolder extends BaseViewHolder {
		TextView titleView;
		TextView contentView;
		View dividerView;

		public GeneralViewHolder(View itemView, ViewHolderClickListener listener) {
			super(itemView, listener);

			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			contentView = (TextView) itemView.findViewById(R.id.tv_content);
			dividerView = itemView.findViewById(R.id.divider);
		}
	}

	private static class HeaderViewHolder extends BaseViewHolder {

		/** 标题 */
		TextView titleView;

		/** 投稿按钮 */
		TextView contributeButton;
		View dividerView;

		public HeaderViewHolder(View itemView, ViewHolderClickListener listener) {
			super(itemView, listener);

			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			contributeButton = (TextView) itemView.findViewById(R.id.tv_contribute_go);
			contributeButton.setOnClickListener(this);
			dividerView = itemView.findViewById(R.id.divider);
		}

	}

}
