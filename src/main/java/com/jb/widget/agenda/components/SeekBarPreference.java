package com.jb.widget.agenda.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.a.n;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.f;
import android.support.v7.widget.w;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.jb.widget.agenda.R;

/**
 * Keeps progress within 0 to the SeekBar maximum. The one SeekBar instance belongs to the
 * preference and is moved into each dialog that opens.
 */
public class SeekBarPreference extends DialogPreference {
	private SeekBar seekBar;
	private int progress;


	@TargetApi(21)
	public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setupSeekBar(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupSeekBar(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupSeekBar(context, attrs);
	}

	public SeekBarPreference(Context context) {
		super(context);
		setupSeekBar(context, null);
	}

	private void setupSeekBar(Context context, AttributeSet attrs) {
		if (j() == 0) {
			a(R.layout.sbp_preference_dialog_seekbar);
		}

		// Built with the preference's own attributes, so SeekBar attributes such as max given in
		// XML apply to it.
		seekBar = new w(context, attrs);
		seekBar.setId(R.id.sbp_seekbar);
		seekBar.setEnabled(true);
	}

	/**
	 * Returns true for every SeekBarPreference, whether or not a new dialog is shown, so the
	 * caller treats the click as handled.
	 */
	public static boolean showDialogFor(f fragment, Preference preference) {
		if (preference instanceof SeekBarPreference) {
			n fragmentManager = fragment.n();
			if (fragmentManager.a("android.support.v7.preference.PreferenceFragment.DIALOG") == null) {
				SeekBarPreferenceDialog f = SeekBarPreferenceDialog.newInstance(preference.C());
				f.a(fragment, 0);
				f.a(fragmentManager, "android.support.v7.preference.PreferenceFragment.DIALOG");
			}
			return true;
		}
		return false;
	}

	public int getProgress() {
		return progress;
	}

	// default value read from the XML attributes
	@Override
	protected Object a(TypedArray array, int index) {
		// Falls back to 0 when no default is given.
		return array.getInt(index, 0);
	}

	// restores the saved progress
	@Override
	protected void a(Parcelable state) {
		// Only an exact SavedState is unpacked; any other class, subclasses included, goes whole
		// to the superclass.
		if (state == null || ! state.getClass().equals(SavedState.class)) {
			super.a(state);
		} else {

			SavedState savedState = (SavedState)state;

			super.a(savedState.getSuperState());
			setProgress(savedState.progress);
		}
	}

	// initial value, either persisted or the default
	@Override
	protected void a(boolean restorePersistedValue, Object defaultValue) {
		setProgress(restorePersistedValue ? g(progress) : (Integer)defaultValue);
	}

	/**
	 * Clamps out-of-range input, e.g. 150 with max 100 stores 100. An unchanged value returns
	 * without further calls.
	 */
	public void setProgress(int progress) {
		if (progress > seekBar.getMax()) {
			progress = seekBar.getMax();
		} else if (progress < 0) {
			progress = 0;
		}
		if (progress != this.progress) {
			this.progress = progress;
			if (G()) {
				f(progress);
			}
			a_();
		}
	}

	// saves the progress unless the preference is persistent
	@Override
	protected Parcelable d() {
		Parcelable superState = super.d();

		if (F()) {
			return superState;
		}

		SavedState savedState = new SavedState(superState);
		savedState.progress = progress;

		return savedState;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	// summary formatted with the current progress and the maximum
	@Override
	public CharSequence n() {
		// The summary acts as a format string with progress as argument 1 and the maximum as
		// argument 2, e.g. "%1$d of %2$d" gives "40 of 100". A literal percent sign must be
		// written "%%".
		CharSequence summary = super.n();

		if (summary == null) {
			return null;
		} else {
			return String.format(summary.toString(), getProgress(), seekBar.getMax());
		}
	}

	private static class SavedState extends Preference.a {
		int progress;

		public SavedState(Parcel source) {
			super(source);

			// Must read in the same order writeToParcel writes: the superclass fields first, then
			// progress.
			progress = source.readInt();
		}

		public SavedState(Parcelable babyBaseSavedState) {
			super(babyBaseSavedState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(progress);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
