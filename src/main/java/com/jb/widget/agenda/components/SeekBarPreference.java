package com.jb.widget.agenda.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.AppCompatSeekBar;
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


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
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
		if (getDialogLayoutResource() == 0) {
			setDialogLayoutResource(R.layout.sbp_preference_dialog_seekbar);
		}

		// Built with the preference's own attributes, so SeekBar attributes such as max given in
		// XML apply to it.
		seekBar = new AppCompatSeekBar(context, attrs);
		seekBar.setId(R.id.sbp_seekbar);
		seekBar.setEnabled(true);
	}

	/**
	 * Returns true for every SeekBarPreference, whether or not a new dialog is shown, so the
	 * caller treats the click as handled.
	 */
	public static boolean showDialogFor(PreferenceFragmentCompat fragment, Preference preference) {
		if (preference instanceof SeekBarPreference) {
			FragmentManager fragmentManager = fragment.getFragmentManager();
			if (fragmentManager.findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG") == null) {
				SeekBarPreferenceDialog f = SeekBarPreferenceDialog.newInstance(preference.getKey());
				f.setTargetFragment(fragment, 0);
				f.show(fragmentManager, "android.support.v7.preference.PreferenceFragment.DIALOG");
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
	protected Object onGetDefaultValue(TypedArray array, int index) {
		// Falls back to 0 when no default is given.
		return array.getInt(index, 0);
	}

	// restores the saved progress
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only an exact SavedState is unpacked; any other class, subclasses included, goes whole
		// to the superclass.
		if (state == null || ! state.getClass().equals(SavedState.class)) {
			super.onRestoreInstanceState(state);
		} else {

			SavedState savedState = (SavedState)state;

			super.onRestoreInstanceState(savedState.getSuperState());
			setProgress(savedState.progress);
		}
	}

	// initial value, either persisted or the default
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		setProgress(restorePersistedValue ? getPersistedInt(progress) : (Integer)defaultValue);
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
			if (shouldPersist()) {
				persistInt(progress);
			}
			notifyChanged();
		}
	}

	// saves the progress unless the preference is persistent
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		if (isPersistent()) {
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
	public CharSequence getSummary() {
		// The summary acts as a format string with progress as argument 1 and the maximum as
		// argument 2, e.g. "%1$d of %2$d" gives "40 of 100". A literal percent sign must be
		// written "%%".
		CharSequence summary = super.getSummary();

		if (summary == null) {
			return null;
		} else {
			return String.format(summary.toString(), getProgress(), seekBar.getMax());
		}
	}

	private static class SavedState extends Preference.BaseSavedState {
		int progress;

		public SavedState(Parcel source) {
			super(source);

			// Must read in the same order writeToParcel writes: the superclass fields first, then
			// progress.
			progress = source.readInt();
		}

		public SavedState(Parcelable superState) {
			super(superState);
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
