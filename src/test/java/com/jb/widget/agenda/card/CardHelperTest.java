/*
 * Writes one setting at a time into the app's default shared preferences and checks what
 * CardHelper derives from it: the card theme, the card background with or without an event, the
 * text colours for a background, and the two transparency flags. CardHelper is given the same
 * Robolectric application context, so a committed value is seen by the next call.
 */
package com.jb.widget.agenda.card;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.preference.PreferenceManager;

import com.jb.widget.agenda.R;
import com.jb.widget.agenda.calendar.Event;
import com.jb.widget.agenda.card.CardHelper.CardTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** CardHelper's theme, card and text colours, and the fully transparent card. */
@RunWith(RobolectricTestRunner.class)
public class CardHelperTest {
    /**
     * Two distinct colours, so a background result shows whether it came from the event's calendar
     * or from the chosen setting.
     */
    private static final int BLUE = 0xff3f51b5;
    private static final int GREEN = 0xff4caf50;

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private void theme(String value) {
        // commit() writes synchronously, so the value is stored before the assertion that follows
        // reads it.
        prefs.edit().putString("calendar_theme_selection", value).commit();
    }

    /** Each theme setting maps to its card theme; system follows night mode; unknown is light. */
    @Test
    public void themeMapping() {
        // Parallel arrays: values[i] must map to themes[i], and the setting is the assertion
        // message so a failure names it; an unknown value and system in day mode both give LIGHT.
        String[] values = {"light", "dark", "calendar_color", "custom_color", "unknown", "system"};
        CardTheme[] themes = {CardTheme.LIGHT, CardTheme.DARK, CardTheme.CALENDAR_COLOR,
                CardTheme.CUSTOM_COLOR, CardTheme.LIGHT, CardTheme.LIGHT};
        for (int i = 0; i < values.length; i++) {
            theme(values[i]);
            assertEquals(values[i], themes[i], CardHelper.cardTheme(context));
        }
        // The loop leaves the setting at system, so turning night mode on changes the same
        // setting's result from LIGHT to DARK.
        context.getSystemService(UiModeManager.class).setNightMode(UiModeManager.MODE_NIGHT_YES);
        assertEquals(CardTheme.DARK, CardHelper.cardTheme(context));
    }

    /** Light and dark cards, the calendar colour with an event, else and for custom the chosen colour. */
    @Test
    public void cardBackgroundPerTheme() {
        Event event = new Event();
        event.calendarColor = BLUE;
        // The chosen colour is the fallback for the calendar-colour theme when no event is given,
        // and the only source for the custom theme.
        prefs.edit().putInt("calendar_event_background_color", GREEN).commit();
        theme("light");
        assertEquals(context.getResources().getColor(R.color.card_background_light), CardHelper.cardBackgroundColor(context, event));
        theme("dark");
        assertEquals(context.getResources().getColor(R.color.card_background_dark), CardHelper.cardBackgroundColor(context, event));
        theme("calendar_color");
        assertEquals(BLUE, CardHelper.cardBackgroundColor(context, event));
        assertEquals(GREEN, CardHelper.cardBackgroundColor(context, null));
        theme("custom_color");
        assertEquals(GREEN, CardHelper.cardBackgroundColor(context, event));
    }

    /** Dark text on white, light text on any other colour. */
    @Test
    public void textContrast() {
        assertEquals(context.getResources().getColor(R.color.black), CardHelper.contrastColor(context, Color.WHITE));
        assertEquals(context.getResources().getColor(R.color.white), CardHelper.contrastColor(context, BLUE));
        assertEquals(context.getResources().getColor(R.color.grey), CardHelper.secondaryTextColor(context, Color.WHITE));
        assertEquals(context.getResources().getColor(R.color.white87), CardHelper.secondaryTextColor(context, BLUE));
    }

    /** Transparency 100 makes the card transparent and takes away the round colour bar. */
    @Test
    public void fullTransparency() {
        // 99 is the last value below full: with both switches on, 100 makes the card transparent
        // and drops the round bar although the switches stay true.
        prefs.edit().putBoolean("calendar_design_round", true).putBoolean("calendar_show_calendar_color_bar", true)
                .putInt("calendar_event_background_transparency", 99).commit();
        assertFalse(CardHelper.isTransparentCard(context));
        assertTrue(CardHelper.isRoundColorBar(context));
        prefs.edit().putInt("calendar_event_background_transparency", 100).commit();
        assertTrue(CardHelper.isTransparentCard(context));
        assertFalse(CardHelper.isRoundColorBar(context));
    }
}
