/*
 * Derives a background and text color pair from the current wallpaper and stores it in the
 * "general" preferences as wpColor1 and wpColor2. saveWallpaperColors gets the wallpaper drawable
 * (a live wallpaper's thumbnail or the static image), uses a solid color as-is, and otherwise
 * builds a palette of up to 12 colors and passes it through extractColorPair,
 * selectFallbackSwatches and selectSwatches. Those prefer the most populous swatch plus the next
 * most populous one that differs enough in HSL, then fall back to a darkened copy of a single
 * color, then to app theme colors. Readers get wpColor1 back, optionally darkened.
 */
package com.jb.widget.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;

import com.jb.widget.agenda.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WallpaperColors {

	public static boolean hasSavedWallpaperColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("general", Context.MODE_PRIVATE);
		// Only wpColor1 is checked, though saving writes both keys together.
		return prefs.contains("wpColor1");
	}

	public static int getSavedWallpaperColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("general", Context.MODE_PRIVATE);
		// When nothing has been saved yet, the app's primary color is returned.
		return prefs.getInt("wpColor1", context.getResources().getColor(R.color.colorPrimary));
	}

	private static int darkenColor(int color, float factor) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		// Only HSV value is scaled, so hue and saturation stay; a factor of 0.8 turns value 0.5
		// into 0.4.
		hsv[2] *= factor;

		return Color.HSVToColor(hsv);
	}

	public static int getDarkenedWallpaperColor(Context context, float factor) {
		int color = getSavedWallpaperColor(context);
		return darkenColor(color, factor);
	}

	public static Drawable getWallpaperDrawable(Context context) {
		PackageManager pm = context.getPackageManager();
		// Only a live wallpaper has WallpaperInfo, and its thumbnail stands in for the image.
		if (WallpaperManager.getInstance(context).getWallpaperInfo() != null) {
			return WallpaperManager.getInstance(context).getWallpaperInfo().loadThumbnail(pm);
		} else {
			return WallpaperManager.getInstance(context).getDrawable();
		}
	}

	/**
	 * True whenever both swatches exist and differ by equals; no color distance is measured here.
	 */
	private static boolean areContrasting(Palette.Swatch colorA, Palette.Swatch colorB) {
		if (colorA != null && colorB != null && !colorA.equals(colorB)) {
			return true;
		}
		return false;
	}

	private static boolean isDifferentEnough(Palette.Swatch a, Palette.Swatch b) {
		float[] x1Hsl = a.getHsl();
		float[] x2Hsl = b.getHsl();

		float h1 = x1Hsl[0];
		float s1 = x1Hsl[1];
		float l1 = x1Hsl[2];

		float h2 = x2Hsl[0];
		float s2 = x2Hsl[1];
		float l2 = x2Hsl[2];

		// Euclidean distance over lightness, saturation and hue scaled to 0..1; hue is a plain
		// absolute difference, so 350 and 10 count as 340 apart. Example: equal H and S with
		// lightness 0.8 vs 0.4 gives 0.4, passing the 0.2 threshold, and a hue gap of 90 alone
		// gives 0.25.
		double difference = Math.sqrt(Math.pow((Math.abs(l1 - l2)), 2) + Math.pow((Math.abs(s1 - s2)), 2) + Math.pow((Math.abs(h1 - h2) / 360F), 2));
		DebugLog.log("xxx difference " + difference);
		return difference >= 0.2F;

	}

	private static Palette.Swatch[] selectSwatches(Palette palette) {
		List<Palette.Swatch> swatches = new ArrayList<>();
		// Sorting this copy leaves the list returned by the palette untouched.
		swatches.addAll(palette.getSwatches());

		if (swatches.size() >= 2) {
			// The sort is ascending by getPopulation(), so the last element is treated as the most represented
			// swatch.
			Collections.sort(swatches, new Comparator<Palette.Swatch>() {
				@Override
				public int compare(Palette.Swatch o1, Palette.Swatch o2) {
					return Integer.valueOf(o1.getPopulation()).compareTo(Integer.valueOf(o2.getPopulation()));
				}
			});

			Palette.Swatch mostRepresented = swatches.get(swatches.size() - 1);

			Palette.Swatch second = null;

			// Count down, find the second best different enough swatch
			for (int i = swatches.size() - 2; i >= 0; i--) {
				Palette.Swatch swatch = swatches.get(i);
				if (isDifferentEnough(mostRepresented, swatch)) {
					second = swatch;
					break;
				}
			}

			// The result has two slots: the second may be null, and otherwise the swatch with the
			// larger getHsl()[2] comes first. A single swatch gives a one-element array, and no
			// swatches gives null.
			if (second == null) {
				return new Palette.Swatch[]{mostRepresented, null};
			}
			else if (mostRepresented.getHsl()[2] > second.getHsl()[2]) {
				return new Palette.Swatch[]{mostRepresented, second};
			} else {
				return new Palette.Swatch[]{second, mostRepresented};
			}
		}

		else if (swatches.size() == 1) {
			return new Palette.Swatch[] { swatches.get(0) };
		}

		else {
			return null;
		}
	}

	/**
	 * A null drawable gives a null palette, which saveWallpaperColors treats as unreadable.
	 */
	public static Palette createPalette(Context context, Drawable drawable) {
		if (drawable != null) {
			Palette.Builder paletteBuilder = Palette.from(DrawableBitmap.of(drawable));
			paletteBuilder.maximumColorCount(12);
			return paletteBuilder.generate();
		}
		return null;
	}

	/**
	 * Returns the first qualifying pair in index order, with the larger getHsl()[2] first. Returns null
	 * when fewer than two distinct non-null entries exist.
	 */
	private static Palette.Swatch[] findContrastingPair(Palette.Swatch[] swatches) {
		for (int a = 0; a < swatches.length; a++) {
			for (int b = 0; b < swatches.length; b++) {
				// Both orders of each index pair are tried, but the first match found is the
				// smallest a with a qualifying b.
				if (a != b && areContrasting(swatches[a], swatches[b])) {
					DebugLog.log("xxx found allowed color pair: " + a + "," + b);
					if (swatches[a].getHsl()[2] > swatches[b].getHsl()[2]) {
						return new Palette.Swatch[] {
							swatches[a],
							swatches[b]
						};
					} else {
						return new Palette.Swatch[] {
							swatches[b],
							swatches[a]
						};
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first non-null entry, or null when all are null or the array is empty.
	 */
	private static Palette.Swatch pickFirstSwatch(Palette.Swatch[] swatches) {
		for (int i = 0; i < swatches.length; i++) {
			if (swatches[i] != null) {
				return swatches[i];
			}
		}

		return null;
	}

	/**
	 * Picks a pair of swatches from the given {@link Palette}
	 * @param context the context used for the night mode check and the fallback colors
	 * @param palette the palette that will decide the pair
	 * @return        the selected pair, or null if the palette has no swatches
	 */
	public static Palette.Swatch[] selectFallbackSwatches(Context context, Palette palette) {
		// selectSwatches returns null only for a palette with no swatches, and then this method
		// returns null before any fallback.
		Palette.Swatch[] mostRepresentedSwatches = selectSwatches(palette);

		if (mostRepresentedSwatches == null || mostRepresentedSwatches.length == 0) {
			DebugLog.log("most represented swatches null");
			return null;
		}


		Palette.Swatch bgSwatch = null;
		Palette.Swatch textSwatch = null;

		// The first non-null entry becomes the background and the next non-null one the text; e.g.
		// {A, null} leaves textSwatch null.
		for (int i = 0; i < mostRepresentedSwatches.length; i++) {
			if (mostRepresentedSwatches[i] != null) {
				if (bgSwatch != null) {
					textSwatch = mostRepresentedSwatches[i];
					break;
				} else {
					bgSwatch = mostRepresentedSwatches[i];
				}
			}
		}

		if (bgSwatch != null && textSwatch != null) {
			DebugLog.log("xxx most represented color pair");
			return new Palette.Swatch[]{bgSwatch, textSwatch};
		} else if (bgSwatch != null) {
			DebugLog.log("xxx most represented single color");
			// A lone color is paired with a copy darkened to 80% value, so text and background
			// still differ.
			Palette.Swatch darkSwatch = new Palette.Swatch(darkenColor(bgSwatch.getRgb(), 0.8F), 99);
			return new Palette.Swatch[] { bgSwatch, darkSwatch };
		}

		// Candidates depend on the UI mode: muted and dark swatches in night mode, light and plain
		// vibrant ones otherwise; any entry may be null when the palette lacks that swatch.
		Palette.Swatch[] candidates
				= UiModeUtils.isNightMode(context) ?
					new Palette.Swatch[]{ palette.getMutedSwatch(), palette.getDarkMutedSwatch(), palette.getDarkVibrantSwatch() } :
					new Palette.Swatch[]{ palette.getLightVibrantSwatch(), palette.getVibrantSwatch() };

		Palette.Swatch[] colorPair = findContrastingPair(candidates);

		if (colorPair != null) {
			DebugLog.log("xxx color pair");
			return colorPair;
		}

		bgSwatch = pickFirstSwatch(candidates);

		if (bgSwatch != null) {
			DebugLog.log("xxx color single muted");
			Palette.Swatch darkSwatch = new Palette.Swatch(darkenColor(bgSwatch.getRgb(), 0.8F), 99);
			return new Palette.Swatch[] { bgSwatch, darkSwatch };
		} else if (palette.getSwatches().size() >= 1) {
			DebugLog.log("xxx color first swatch");
			Palette.Swatch darkSwatch = new Palette.Swatch(darkenColor(palette.getSwatches().get(0).getRgb(), 0.8F), 99);
			return new Palette.Swatch[] { palette.getSwatches().get(0), darkSwatch };
		} else {
			// With no swatches at all, the theme's primary and dark primary colors form the pair.
			return new Palette.Swatch[] {
					new Palette.Swatch(context.getResources().getColor(R.color.colorPrimary), 99),
					new Palette.Swatch(context.getResources().getColor(R.color.colorPrimaryDark), 99)
			};
		}
	}

	/**
	 * Converts the chosen swatches to RGB ints, filling a null slot by repeating the other color:
	 * {S, null} gives {S.rgb, S.rgb}, and two nulls give null.
	 */
	public static int[] extractColorPair(Context context, Palette palette) {
		Palette.Swatch[] swatches = selectFallbackSwatches(context, palette);

		if (swatches == null || swatches.length == 0) {
			DebugLog.log("wallpaper swatches null");
			return null;
		}

		if (swatches.length == 1) {
			if (swatches[0] != null) {
				return new int[] { swatches[0].getRgb(), swatches[0].getRgb() };
			} else {
				return null;
			}
		} else {
			if (swatches[0] == null && swatches[1] == null) {
				return null;
			} else if (swatches[0] != null && swatches[1] == null) {
				return new int[] { swatches[0].getRgb(), swatches[0].getRgb() };
			} else if (swatches[0] == null) {
				return new int[] { swatches[1].getRgb(), swatches[1].getRgb() };
			} else {
				return new int[] { swatches[0].getRgb(), swatches[1].getRgb() };
			}
		}
	}

	public static void saveWallpaperColors(Context context) {
		Drawable drawable = getWallpaperDrawable(context);
		int[] colors = null;

		// A solid-color wallpaper needs no palette; both slots get its color.
		if (drawable instanceof ColorDrawable) {
			DebugLog.log("Wallpaper is ColorDrawable");
			ColorDrawable cd = (ColorDrawable) drawable;
			colors = new int [] { cd.getColor(), cd.getColor() };
		} else {
			DebugLog.log("Wallpaper is other Drawable");
			Palette palette = createPalette(context, drawable);
			if (palette != null) {
				colors = extractColorPair(context, palette);
			}

			// Covers both a null palette and a pair that could not be extracted, so colors is
			// never null past this point.
			if (colors == null) {
				DebugLog.log("Wallpaper color couldn't be read, fallback to app primary color");
				colors = new int[]{
						context.getResources().getColor(R.color.colorPrimary),
						context.getResources().getColor(R.color.colorAccent)
				};
			}
		}

		SharedPreferences prefs = context.getSharedPreferences("general", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("wpColor1", colors[0]);
		editor.putInt("wpColor2", colors[1]);
		// commit writes synchronously, so the colors are on disk when this method returns.
		editor.commit();
	}
}
