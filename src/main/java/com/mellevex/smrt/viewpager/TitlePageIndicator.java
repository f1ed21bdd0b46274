/*
 * Pager callbacks store the current position and scroll fraction and request a redraw. Each draw
 * then works out which title is centred and places it and its two neighbours. Setters that change
 * the text size or footer heights also request layout, because the measured height is built from
 * them. Setters that change colours, bold or the indicator style only redraw. A pager must be
 * bound with setViewPager before setCurrentItem is called.
 */
package com.mellevex.smrt.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the titles of a ViewPager's pages (read with {@code adapter.getPageTitle(i)}): the current page's title in
 * the middle, its neighbours at the edges, and a footer line with an indicator under the current title.
 * It registers itself on the pager and forwards the page events to the listener given to
 * {@link #setOnPageChangeListener}.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/** How the current title is marked on the footer line. */
	public enum IndicatorStyle {
		None, Triangle, Underline
	}

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Position and fraction from the last pager callback, with the fraction in the range 0 to 1;
	 * onDraw reads both to decide what is centred and how far it is shifted.
	 */
	private int currentPage;
	private float pageOffset;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private int textColor = 0xAA000000;
	private int selectedColor = 0xFF000000;
	private boolean selectedBold;
	/**
	 * Pixel heights of the footer line and of the indicator above it; both are part of the
	 * measured height.
	 */
	private float footerLineHeight = 2;
	private float footerIndicatorHeight = 4;
	private IndicatorStyle indicatorStyle = IndicatorStyle.None;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(15 * density);
		footerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		footerPaint.setColor(0xFF33B5E5);
	}

	public void setViewPager(ViewPager pager) {
		// Rebinding the same pager returns here, so this view is not added to its listeners twice.
		if (viewPager == pager) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		viewPager.addOnPageChangeListener(this);
		// Starts from the pager's own page with no scroll fraction, so the first draw matches the
		// pager.
		currentPage = viewPager.getCurrentItem();
		pageOffset = 0;
		invalidate();
	}

	public void setViewPager(ViewPager pager, int initialPosition) {
		setViewPager(pager);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		// Set at once so the titles redraw without waiting for the pager's callback.
		currentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setTextSize(float textSize) {
		textPaint.setTextSize(textSize);
		// The text size feeds the computed height in onMeasure, so layout is requested as well as
		// a redraw.
		requestLayout();
		invalidate();
	}

	public void setFooterLineHeight(float height) {
		footerLineHeight = height;
		requestLayout();
		invalidate();
	}

	public void setFooterIndicatorHeight(float height) {
		footerIndicatorHeight = height;
		requestLayout();
		invalidate();
	}

	public void setFooterIndicatorStyle(IndicatorStyle style) {
		indicatorStyle = style;
		invalidate();
	}

	public void setFooterColor(int color) {
		footerPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
		invalidate();
	}

	public void setSelectedBold(boolean bold) {
		selectedBold = bold;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// A non-zero offset means a swipe is in progress, and onPageScrolled is moving the titles;
		// taking the new position here would make them jump, so it is left to the scroll
		// callbacks.
		if (pageOffset == 0) {
			currentPage = position;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// When scrolling settles, position and offset are read back from the pager, so a leftover
		// fraction from the last scroll callback cannot stay on screen.
		if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
			currentPage = viewPager.getCurrentItem();
			pageOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			float textHeight = fm.descent - fm.ascent;
			height = (int) Math.ceil(textHeight * 2 + footerLineHeight + footerIndicatorHeight
					+ getPaddingTop() + getPaddingBottom());
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null) {
			return;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		// Without an adapter or pages nothing but the background is drawn.
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// The page that takes most of the screen is the selected one.
		int page = currentPage;
		float offset = pageOffset;
		// Past the halfway point the next page is treated as selected and the offset becomes
		// negative; for example page 2 at offset 0.7 becomes page 3 at -0.3, so its title sits
		// right of centre by 0.3 × width / 2.
		if (offset > 0.5f) {
			page++;
			offset -= 1;
		}
		// Keeps the page in range when rounding up from the last page.
		if (page >= count) {
			page = count - 1;
		}
		float center = width / 2f;
		float footerTop = height - getPaddingBottom() - footerLineHeight;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Centres the text vertically between the top padding and the top of the indicator; the
		// ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// to centre the glyphs.
		float baseline = (getPaddingTop() + footerTop - footerIndicatorHeight) / 2f - (fm.ascent + fm.descent) / 2f;

		// The selected title is drawn first; its neighbours sit at the edges but never overlap it.
		float gap = textPaint.getTextSize() / 2f;
		float selectedWidth = 0;
		float selectedLeft = center;
		float selectedRight = center;
		// The selected title is measured first because both neighbours are placed relative to its
		// left and right edges.
		int[] order = { page, page - 1, page + 1 };
		for (int i : order) {
			if (i < 0 || i >= count) {
				continue;
			}
			CharSequence title = adapter.getPageTitle(i);
			String text = title == null ? "" : title.toString();
			boolean selected = i == page;
			textPaint.setTypeface(selected && selectedBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			textPaint.setColor(selected ? selectedColor : textColor);
			float textWidth = textPaint.measureText(text);
			float x;
			if (selected) {
				x = center - textWidth / 2f - offset * width / 2f;
				selectedWidth = textWidth;
				selectedLeft = x;
				selectedRight = x + textWidth;
			} else if (i < page) {
				// Taking the smaller x puts the left neighbour at the left padding, or further
				// left if needed so it ends a half text size gap before the selected title; it may
				// then start off screen.
				x = Math.min(getPaddingLeft(), selectedLeft - gap - textWidth);
			} else {
				// The right neighbour sits against the right padding, or further right so it
				// starts a gap after the selected title.
				x = Math.max(width - getPaddingRight() - textWidth, selectedRight + gap);
			}
			canvas.drawText(text, x, baseline, textPaint);
		}

		// footer line
		canvas.drawRect(0, footerTop, width, footerTop + footerLineHeight, footerPaint);
		// indicator under the selected title
		float selectedCenter = center - offset * width / 2f;
		// The indicator follows the same shift as the selected title, so it stays under it during
		// a swipe.
		switch (indicatorStyle) {
		case Triangle:
			path.reset();
			// A triangle with its tip footerIndicatorHeight above the line and a base twice that
			// height wide.
			path.moveTo(selectedCenter, footerTop - footerIndicatorHeight);
			path.lineTo(selectedCenter + footerIndicatorHeight, footerTop);
			path.lineTo(selectedCenter - footerIndicatorHeight, footerTop);
			path.close();
			canvas.drawPath(path, footerPaint);
			break;
		case Underline:
			// The underline spans the width of the selected title as measured in the loop above.
			canvas.drawRect(selectedCenter - selectedWidth / 2f, footerTop - footerIndicatorHeight,
					selectedCenter + selectedWidth / 2f, footerTop, footerPaint);
			break;
		default:
			break;
		}
	}
}
