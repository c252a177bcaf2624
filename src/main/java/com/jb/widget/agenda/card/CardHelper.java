package com.jb.widget.agenda.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.jb.widget.agenda.R;
import com.jb.widget.agenda.calendar.Event;
import com.jb.widget.agenda.settings.CalendarVisibilityFragment;
import com.jb.widget.agenda.settings.DimensionsFragment;
import com.jb.widget.agenda.settings.DisplayFragment;
import com.jb.widget.util.UiModeUtils;

public class CardHelper {
	
	public enum CardTheme {
		LIGHT,
		DARK,
		CALENDAR_COLOR,
		CUSTOM_COLOR
	}

	/**
	 * Only opaque white (Color.WHITE or the white resource) gets black; every other color gets
	 * white, even a light non-white one.
	 */
	public static int contrastColor(Context context, int color) {
		if (color == Color.WHITE || color == context.getResources().getColor(R.color.white)) {
			return context.getResources().getColor(R.color.black);
		} else {
			return context.getResources().getColor(R.color.white);
		}
	}

	/**
	 * With CALENDAR_COLOR, a null event (as defaultCardBackgroundColor passes) falls back to the
	 * configured background, the same value CUSTOM_COLOR uses.
	 */
	public static int cardBackgroundColor(Context context, Event event) {
		CardTheme theme = cardTheme(context);
		switch (theme) {
			case LIGHT:
				return context.getResources().getColor(R.color.card_background_light);
			case DARK:
				return context.getResources().getColor(R.color.card_background_dark);
			case CALENDAR_COLOR:
				if (event != null) {
					return event.getColor();
				} else {
					return DisplayFragment.getEventBackgroundColor(context);
				}
			case CUSTOM_COLOR:
				return DisplayFragment.getEventBackgroundColor(context);
			// Matches LIGHT, the same fallback cardTheme uses for an unknown theme index.
			default:
				return context.getResources().getColor(R.color.card_background_light);
		}
	}

	/**
	 * A true nocolorBar takes the no-bar paddings even when the bar is enabled. Transparency is
	 * tested before roundness, so a transparent round card gets the transparent padding.
	 */
	public static int contentPaddingHorizontal(Context context, boolean nocolorBar) {
		if (!nocolorBar && isColorBarEnabled(context)) {
			if (isTransparentCard(context)) {
				return context.getResources().getDimensionPixelSize(R.dimen.card_content_padding_horizontal_transparent_colorbar);
			} else if (isRoundCard(context)) {
				// Index 3 is the CALENDAR_COLOR theme in cardTheme; a round card there uses the
				// bar width itself as its left padding.
				if (DisplayFragment.getThemeIndex(context) == 3) {
					return context.getResources().getDimensionPixelSize(R.dimen.widget_event_calendar_color_bar_width_round);
				} else {
					return context.getResources().getDimensionPixelSize(R.dimen.card_content_padding_horizontal_round_colorbar);
				}
			} else {
				return context.getResources().getDimensionPixelSize(R.dimen.card_content_padding_horizontal_colorbar);
			}
		} else if (isTransparentCard(context)) {
			return context.getResources().getDimensionPixelSize(R.dimen.card_content_padding_horizontal_transparent);
		} else if (isRoundCard(context)) {
			return context.getResources().getDimensionPixelSize(R.dimen.card_content_padding_horizontal_round);
		} else {
			return context.getResources().getDimensionPixelSize(R.dimen.card_content_padding_horizontal);
		}
	}
	
	/**
	 * When enabled, exactly one of the two bar images is shown. When disabled, only the root is
	 * hidden, and the children keep their last state.
	 */
	public static void setColorBar(Context context, RemoteViews views, int color) {
		if (isColorBarEnabled(context)) {
			views.setViewVisibility(R.id.widget_calendar_color_bar_root, View.VISIBLE);
			if (isTransparentCard(context)) {
				views.setViewVisibility(R.id.widget_calendar_child_calendar_color_bar, View.GONE);
				views.setViewVisibility(R.id.widget_calendar_child_calendar_color_bar_transparent, View.VISIBLE);
				views.setInt(R.id.widget_calendar_child_calendar_color_bar_transparent, "setColorFilter", color);
			} else {
				if (isRoundCard(context) 
						&& !isTransparentCard(context)) {
					views.setImageViewResource(R.id.widget_calendar_child_calendar_color_bar, R.drawable.card_background_round_left);
					views.setViewPadding(R.id.widget_calendar_color_bar_root, 0, 0, 0, 0);
				} else {
					// A square card pads the bar root on the right by the bar-width difference;
					// the round branch resets all padding to zero.
					views.setViewPadding(R.id.widget_calendar_color_bar_root, 0, 0, 
								context.getResources().getDimensionPixelSize(R.dimen.widget_event_calendar_color_bar_width_difference), 0);
					views.setImageViewResource(R.id.widget_calendar_child_calendar_color_bar, R.drawable.card_background_left);
				}
				views.setViewVisibility(R.id.widget_calendar_child_calendar_color_bar_transparent, View.GONE);
				views.setViewVisibility(R.id.widget_calendar_child_calendar_color_bar, View.VISIBLE);
				views.setInt(R.id.widget_calendar_child_calendar_color_bar, "setColorFilter", color);
			}
		} else {
			views.setViewVisibility(R.id.widget_calendar_color_bar_root, View.GONE);
		}
	}
	
	/**
	 * The horizontal resource pads left and right, the vertical one pads top and bottom.
	 */
	public static void setPaddingDimens(Context context, RemoteViews views, int viewId, int paddingHorizontalRes, int paddingVerticalRes) {
		int horizontal = context.getResources().getDimensionPixelSize(paddingHorizontalRes);
		int vertical = context.getResources().getDimensionPixelSize(paddingVerticalRes);
		views.setViewPadding(viewId, horizontal, vertical, horizontal, vertical);
	}
	
	/**
	 * The left side leaves room for the color bar. Vertical padding is scaled by the user setting
	 * and truncated, e.g. scale 1.5 on 5px gives 7px, used for both top and bottom.
	 */
	public static void setPaddingWithColorBar(Context context, RemoteViews views, int viewId, int paddingHorizontalRes, int paddingVerticalRes, boolean noLeft) {
		int paddingLeft = contentPaddingHorizontal(context, noLeft);
		int paddingRight = context.getResources().getDimensionPixelSize(paddingHorizontalRes);
		float paddingScale = DimensionsFragment.getCardContentPaddingScale(context);
		int paddingTop = (int) (paddingScale * context.getResources().getDimensionPixelSize(paddingVerticalRes));
		views.setViewPadding(viewId, paddingLeft, paddingTop, paddingRight, paddingTop);
	}

	/**
	 * The shorter overloads pass false for every omitted flag.
	 */
	public static void setCardBackground(Context context, RemoteViews views, int rootId, int cardId, Event event) {
		setCardBackground(context, views, rootId, cardId, event, false, false);
	}

	public static void setCardBackground(Context context, RemoteViews views, int rootId, int cardId, Event event, boolean hasNoColorBarPadding, boolean zeroVertical) {
		setCardBackground(context, views, rootId, cardId, event, hasNoColorBarPadding, zeroVertical, false);
	}
	
	public static void setCardBackground(Context context, RemoteViews views, int rootId, int cardId, Event event, boolean hasNoColorBarPadding, boolean zeroVertical, boolean calendarHidden) {

		int paddingHorizontalRes;
		// Stays zero whenever zeroVertical is set, in every card style.
		int paddingVerticalRes = R.dimen.zero;
		boolean noLeftPadding = false;
		boolean transparentCard = isTransparentCard(context);
		
		if (transparentCard) {
			paddingHorizontalRes = R.dimen.card_content_padding_horizontal_transparent;
			if (!zeroVertical) {
				paddingVerticalRes = hasNoColorBarPadding
						? R.dimen.card_content_padding_vertical_transparent_empty
								: R.dimen.card_content_padding_vertical_transparent;
			}
			// A hidden calendar or an empty no-bar row drops the bar-sized left padding.
			if (calendarHidden || hasNoColorBarPadding) {
				noLeftPadding = true;
			}
		} else if (isRoundCard(context)) {
			paddingHorizontalRes = R.dimen.card_content_padding_horizontal_round;
			if (!zeroVertical) {
				paddingVerticalRes = R.dimen.card_content_padding_vertical_round;
			}
			if (calendarHidden || hasNoColorBarPadding) {
				noLeftPadding = true;
			}
		} else {
			paddingHorizontalRes = R.dimen.card_content_padding_horizontal;
			if (!zeroVertical) {
				paddingVerticalRes = R.dimen.card_content_padding_vertical;
			}
			if (calendarHidden || hasNoColorBarPadding) {
				noLeftPadding = true;
			}
		}
		
		setPaddingWithColorBar(context, views, rootId, paddingHorizontalRes, paddingVerticalRes, noLeftPadding);
		
		int background = cardBackgroundColor(context, event);
		int image = cardBackgroundResource(context);
		views.setImageViewResource(cardId, image);
		// The card image is tinted to the background color, then given the configured alpha.
		views.setInt(cardId, "setColorFilter", background);
		views.setInt(cardId, "setAlpha", DisplayFragment.getEventBackgroundAlpha(context));
	}
	
	public static boolean isRoundCard(Context context) {
		return DisplayFragment.isRoundDesignEnabled(context);
	}
	
	public static int cardBackgroundResource(Context context) {
		return isRoundCard(context) 
				? R.drawable.card_background_round 
						: R.drawable.card_background;
	}
	
	/**
	 * Same white test as contrastColor: grey on white, translucent white on anything else.
	 */
	public static int secondaryTextColor(Context context, int backgroundColor) {
		if (backgroundColor == Color.WHITE || backgroundColor == context.getResources().getColor(R.color.white)) {
			return context.getResources().getColor(R.color.grey);
		} else {
			return context.getResources().getColor(R.color.white87);
		}
	}

	/**
	 * Indices 0 to 4 are mapped; any other index falls back to LIGHT.
	 */
	public static CardTheme cardTheme(Context context) {
		int theme = DisplayFragment.getThemeIndex(context);
		switch (theme) {
			case 0:
				return CardTheme.LIGHT;
			case 1:
				return CardTheme.DARK;
			case 2:
				// follows the system night mode
				if (UiModeUtils.isNightMode(context)) {
					return CardTheme.DARK;
				} else {
					return CardTheme.LIGHT;
				}
			case 3:
				return CardTheme.CALENDAR_COLOR;
			case 4:
				return CardTheme.CUSTOM_COLOR;
		}
		
		return CardTheme.LIGHT;
	}
	
	public static int defaultCardBackgroundColor(Context context) {
		return cardBackgroundColor(context, null);
	}
	
	public static boolean isColorBarEnabled(Context context) {
		return CalendarVisibilityFragment.isShowCalendarColorBar(context);
	}
	
	/**
	 * A transparent card never gets the round bar, even with the round design enabled.
	 */
	public static boolean isRoundColorBar(Context context) {
		return CalendarVisibilityFragment.isShowCalendarColorBar(context)
				&& isRoundCard(context) && !isTransparentCard(context);
	}
	
	// a transparency of 100 means a fully transparent card
	public static boolean isTransparentCard(Context context) {
		// Any lower value, even 99, counts as an opaque card.
		return DisplayFragment.getEventBackgroundTransparency(context) == 100;
	}
}
