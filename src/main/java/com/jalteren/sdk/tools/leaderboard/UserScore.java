/*
 * Holds a leaderboard rank and score as two longs. Gson maps them from the "rank" and "score"
 * keys, Android parcels them in that same order, and equality covers both fields.
 */
package com.jalteren.sdk.tools.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * User score data for leaderboard.
 */
public final class UserScore implements Parcelable, Cloneable {

    /**
     * Reads rank and then score, which matches the order writeToParcel writes them; swapping
     * either side would exchange the two values.
     */
    public static final Parcelable.Creator<UserScore> CREATOR = new Creator<UserScore>() {

        public UserScore createFromParcel(Parcel src) {
            return new UserScore(src.readLong(), src.readLong());
        }

        public UserScore[] newArray(int size) {
            return new UserScore[size];
        }
    };

    @SerializedName("rank")
    public long rank = 0L;

    @SerializedName("score")
    public long score = 0L;

    public UserScore(long rank, long score) {
        this.rank = rank;
        this.score = score;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a new instance instead of calling super.clone, so it never actually throws.
        return new UserScore(rank, score);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && UserScore.class == o.getClass()) {
            UserScore userScore = (UserScore)o;
            return rank == userScore.rank && score == userScore.score;
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR-ing its two halves, then combines the two results
        // with 31; for example, rank 1 and score 2 give 1*31+2 = 33.
        return (int)(rank ^ (rank >>> 32)) * 31 + (int) (score ^ (score >>> 32));
    }

    @Override
    public String toString() {
        return UserScore.class.getSimpleName() + " = {rank=" + rank + ", score=" + score + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rank);
        dest.writeLong(score);
    }
}
