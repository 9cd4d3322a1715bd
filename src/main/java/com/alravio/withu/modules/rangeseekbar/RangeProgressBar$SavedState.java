/*
 * Carries the two range progress values through a Parcel together with the View's own saved state.
 * CREATOR rebuilds an instance from the parcel, and writeToParcel writes one.
 */
package com.alravio.withu.modules.rangeseekbar;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class RangeProgressBar$SavedState extends View.BaseSavedState {

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<RangeProgressBar$SavedState> CREATOR = new Parcelable.Creator<RangeProgressBar$SavedState>() {

        @Override
        public RangeProgressBar$SavedState createFromParcel(Parcel parcel) {
            return new RangeProgressBar$SavedState(parcel);
        }

        @Override
        public RangeProgressBar$SavedState[] newArray(int i) {
            return new RangeProgressBar$SavedState[i];
        }
    };

    public int progressStart;
    public int progressEnd;

    public RangeProgressBar$SavedState(Parcelable superState) {
        super(superState);
    }

    public RangeProgressBar$SavedState(Parcel source) {
        super(source);

        // Read order must mirror writeToParcel: the super state first, then start, then end.
        // Otherwise the two values swap or get misread.
        this.progressStart = source.readInt();
        this.progressEnd = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeInt(this.progressStart);
        out.writeInt(this.progressEnd);
    }
}
