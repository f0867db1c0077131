/*
 * Renders a WebPagerItem as a TabLayout tab in one of three layouts, chosen by which of the title
 * and icon URL are present, and restyles itself when selected. bind picks the layout.
 * updatePadding widens the outer edge of the first and last tab according to layout direction.
 * setSelected stores the flag and applies shadow, elevation, content alpha and text appearance.
 * Selecting a tab also turns off clipping in its ancestors up to the TabLayout, so the raised
 * card's shadow is not cut.
 */
package com.transsion.magazineservice.wallpaper.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.card.MaterialCardView;
import com.transsion.lockscreen.common.bean.WebPagerItem;
import com.transsion.magazineservice.R;
import com.transsion.widgetslib.widget.tablayout.TabLayout;

import app.magazine.RtlUtils;

/**
 * 应用于创意锁屏自定义tab的view
 */
public class ExploreTabView extends LinearLayout {
  /**
   * Card whose shadow colour and elevation mark the selected state.
   */
  private MaterialCardView tabCard;
  private LinearLayout contentContainer;
  private TextView titleText;
  private ImageView iconTextIcon;
  private TextView iconTextText;
  private ImageView tabImage;

  /**
   * Pixel values read from dimension resources in initViews; each getDimension result is truncated
   * to int.
   */
  private int middlePaddingStartEnd = 0;
  private int firstPaddingStart = 0;
  private int lastPaddingEnd = 0;
  private int paddingTop = 0;
  private int paddingBottom = 0;
  private int iconCornerRadius = 0;
  /**
   * Last value passed to setSelected; bind reuses it for icon-text tabs.
   */
  private boolean selected = false;
  /**
   * Becomes true once the walk reaches a TabLayout, and later selections then skip the walk. With
   * no TabLayout ancestor it stays false, and the walk repeats on each selection.
   */
  private boolean parentClippingDisabled = false;

  public ExploreTabView(Context context) {
    this(context, null);
  }

  public ExploreTabView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ExploreTabView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  // 逐层向上关闭父级的裁剪，直到 TabLayout 为止
  private void disableParentClipping() {
    if (parentClippingDisabled) return;

    // Every ViewGroup ancestor, the TabLayout included, gets both clip flags cleared. The loop
    // also ends at the first parent that is not a ViewGroup.
    ViewParent parent = this.getParent();
    while (parent instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) parent;
      vg.setClipToPadding(false);
      vg.setClipChildren(false);

      if (parent instanceof TabLayout) {
        parentClippingDisabled = true;
        break;
      }
      parent = parent.getParent();
    }
  }

  private void initViews(Context context) {
    middlePaddingStartEnd = (int) getResources().getDimension(R.dimen.explore_middle_tab_padding_start_end);
    firstPaddingStart = (int)getResources().getDimension(R.dimen.explore_first_tab_padding_start);
    lastPaddingEnd = (int)getResources().getDimension(R.dimen.explore_last_tab_padding_end);
    paddingTop = (int) getResources().getDimension(R.dimen.explore_tab_padding_top);
    paddingBottom = (int) getResources().getDimension(R.dimen.explore_tab_padding_bottom);
    iconCornerRadius = (int) getResources().getDimension(R.dimen.explore_tab_icon_corner_radius);

    setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER_VERTICAL);
    // Every tab starts with middle padding on both sides; updatePadding later changes only the
    // outer edge of the first and last tabs.
    setPadding(middlePaddingStartEnd, paddingTop, middlePaddingStartEnd, paddingBottom);

    // 禁用容器裁剪，避免投影被切断
    setClipToPadding(false);
    setClipChildren(false);

    // Inflated with attachToRoot true, so the lookups below find the inflated children.
    LayoutInflater.from(context).inflate(R.layout.explore_tab_item, this, true);

    tabCard = findViewById(R.id.tab_card_view);
    contentContainer = findViewById(R.id.tab_content_container);
    titleText = findViewById(R.id.tab_text);
    iconTextIcon = findViewById(R.id.tab_icon_text_icon);
    iconTextText = findViewById(R.id.tab_icon_text_text);
    tabImage = findViewById(R.id.tab_image);
  }

  /**
   * 如果是RTL，直接用START即可，如果是LTR，用end即可。
   */
  private void setEllipsizedText(TextView textView, CharSequence text) {
    if (RtlUtils.isRtl()) {
      textView.setEllipsize(TextUtils.TruncateAt.START);
    } else {
      textView.setEllipsize(TextUtils.TruncateAt.END);
    }
    textView.setText(text);
  }

  private void setupIconTextMode(String iconUrl, String title) {
    titleText.setVisibility(GONE);
    iconTextText.setVisibility(VISIBLE);
    iconTextIcon.setVisibility(VISIBLE);
    tabImage.setVisibility(GONE);

    // The image is fit-centred, then corners are rounded by iconCornerRadius pixels. Glide loads
    // it into the icon asynchronously.
    RequestOptions options = new RequestOptions()
        .fitCenter()
        .transform(new RoundedCorners(iconCornerRadius));

    Glide.with(getContext())
        .load(iconUrl)
        .apply(options)
        .into(iconTextIcon);

    setEllipsizedText(iconTextText, title);
  }

  private void updateSelectedStyle(boolean selected) {
    // 设置卡片阴影
    int alpha = selected ? 102 : 10;
    int ambientColor = Color.argb(alpha, 0, 0, 0);
    tabCard.setOutlineAmbientShadowColor(ambientColor);
    tabCard.setOutlineSpotShadowColor(ambientColor);

    if (selected) {
      tabCard.setCardElevation(getResources().getDimension(R.dimen.explore_tab_card_elevation_select));
      contentContainer.setAlpha(1.0f);
      // Only text views that are already visible are restyled. For text and image tabs,
      // setSelected must therefore run after bind to style the title; bind itself reapplies the
      // style only in icon-text mode.
      if(titleText.getVisibility() == VISIBLE) {
        titleText.setTextAppearance(R.style.ExploreTabTitleSelected);
      }
      if(iconTextText.getVisibility() == VISIBLE) {
        iconTextText.setTextAppearance(R.style.ExploreTabTitleSelected);
      }
      disableParentClipping();
    } else {
      tabCard.setCardElevation(getResources().getDimension(R.dimen.explore_tab_card_elevation_unselect));
      contentContainer.setAlpha(0.5f);
      if(titleText.getVisibility() == VISIBLE) {
        titleText.setTextAppearance(R.style.ExploreTabTitleUnSelected);
      }
      if(iconTextText.getVisibility() == VISIBLE) {
        iconTextText.setTextAppearance(R.style.ExploreTabTitleUnSelected);
      }
    }
  }

  /**
   * Shows the icon only, fit-centred with no corner rounding and no title.
   */
  private void setupImageMode(@NonNull String imageUrl) {
    titleText.setVisibility(GONE);
    iconTextText.setVisibility(GONE);
    iconTextIcon.setVisibility(GONE);
    tabImage.setVisibility(VISIBLE);

    Glide.with(getContext())
        .load(imageUrl)
        .fitCenter()
        .into(tabImage);
  }

  private void setupTextMode(String title) {
    titleText.setVisibility(VISIBLE);
    iconTextText.setVisibility(GONE);
    iconTextIcon.setVisibility(GONE);
    tabImage.setVisibility(GONE);

    setEllipsizedText(titleText, title);
  }

  public void bind(WebPagerItem item) {
    if (item == null) return;

    final String title = item.getTabTitle();
    final String iconUrl = item.getIconUrl();

    // 三个场景:纯文字,纯图片,图文
    if (TextUtils.isEmpty(iconUrl)) {
      setupTextMode(title);
    } else if (TextUtils.isEmpty(title)) {
      setupImageMode(iconUrl);
    } else {
      setupIconTextMode(iconUrl, title);
      updateSelectedStyle(selected);
    }
  }

  /**
   * 根据tab位置更新首尾tab的padding
   *
   * @param tabCount tab数量
   * @param index    当前tab位置
   */
  public void updatePadding(int tabCount, int index) {
    // RTL:start 右端 ,ltr:start 左端
    if (RtlUtils.isRtl()) {
      // In RTL, left and right are swapped compared with LTR: the start edge is the right padding
      // and the end edge is the left.
      if (index == 0) {
        //只有一个且RTL时，最后一个也是第一个
        if(tabCount == 1) {
          setPadding(lastPaddingEnd, paddingTop, firstPaddingStart, paddingBottom);
        } else {
          setPadding(middlePaddingStartEnd, paddingTop, firstPaddingStart, paddingBottom);
        }
      } else if (index == tabCount - 1) {
        setPadding(lastPaddingEnd, paddingTop, middlePaddingStartEnd, paddingBottom);
      }
    } else {
      // Example in LTR with tabCount 3: index 0 gets firstPaddingStart on the left, index 2 gets
      // lastPaddingEnd on the right, and index 1 is not touched, so it keeps middle padding from
      // initViews.
      if (index == 0) {
        //只有一个且LTR时，第一个也是最后一个
        if(tabCount == 1) {
          setPadding(firstPaddingStart, paddingTop, lastPaddingEnd, paddingBottom);
        } else {
          setPadding(firstPaddingStart, paddingTop, middlePaddingStartEnd, paddingBottom);
        }
      } else if (index == tabCount - 1) {
        setPadding(middlePaddingStartEnd, paddingTop, lastPaddingEnd, paddingBottom);
      }
    }
  }

  /**
   * 重写setSelected方法
   */
  @Override
  public void setSelected(boolean selected) {
    // super.setSelected is not called, so the View's own selected state is left unchanged.
    this.selected = selected;
    updateSelectedStyle(selected);
  }
}
