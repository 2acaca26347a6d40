/*
 * Wraps an activity's result code and optional Intent so they can be sent through a Parcel.
 * writeToParcel writes the code, then a 0/1 presence flag, then the Intent only when one is
 * present. The Parcel constructor reads these back in the same order, and CREATOR rebuilds
 * instances through that constructor. toString shows the code through the shared formatter, which
 * names the two standard Activity codes and prints any other code as its number.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResult
        implements Parcelable
{
    public static final ResultCodeFormatter resultCodeFormatter = new ResultCodeFormatter();

    private final int resultCode;
    private final Intent data;

    public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
        @Override
        public ActivityResult createFromParcel(final Parcel parcel)
        {
            return new ActivityResult(parcel);
        }

        @Override
        public ActivityResult[] newArray(final int size)
        {
            return new ActivityResult[size];
        }
    };

    public ActivityResult(final int resultCode, final Intent data)
    {
        super();
        this.resultCode = resultCode;
        this.data = data;
    }

    public final Intent getData()
    {
        return data;
    }

    public final int getResultCode()
    {
        return resultCode;
    }

    public final int describeContents()
    {
        return 0;
    }

    public String toString()
    {
        return new StringBuilder()
                .append("ActivityResult{")
                .append("resultCode=")
                .append(resultCodeFormatter.toName(resultCode))
                .append(", data=")
                .append(data)
                .append('}').toString();
    }

    public final void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeInt(resultCode);
        // The flag is how the reading side tells a null Intent from a present one; without it the
        // Parcel constructor could not know whether Intent data follows the code.
        dest.writeInt((data == null ? 0 : 1));
        if (data != null) data.writeToParcel(dest, flags);
    }

    public ActivityResult(final Parcel parcel)
    {
        // Java evaluates arguments left to right, so the result code is read before the presence
        // flag, matching the order used in writeToParcel.
        this(parcel.readInt(), (parcel.readInt() == 0) ? null : Intent.CREATOR.createFromParcel(parcel));
    }

    public static final class ResultCodeFormatter
    {
        private ResultCodeFormatter()
        {
        }

        public final String toName(final int resultCode)
        {
            switch (resultCode) {
                case Activity.RESULT_CANCELED :
                    return "RESULT_CANCELED";
                case Activity.RESULT_OK :
                    return "RESULT_OK";
                default :
                    // Any other code falls through to its decimal text, so a custom code of 5
                    // prints as "5".
                    return String.valueOf(resultCode);
            }
        }
    }
}
