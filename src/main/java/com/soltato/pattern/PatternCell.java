/*
 * Holds one grid position as a fixed row and column, with value equality, a hash, a short key
 * string and Parcel support.
 */
package com.soltato.pattern;

import android.os.Parcel;
import android.os.Parcelable;

public final class PatternCell  implements Parcelable {

	private int row;
	private int column;

	public static final Parcelable.Creator<PatternCell> CREATOR =
		new Parcelable.Creator<PatternCell>() {
			
			public PatternCell createFromParcel(Parcel parcel) {
							
				return new PatternCell(parcel);
			}
			
			public PatternCell[] newArray(int size) {						
				return new PatternCell[size];
			}
		};

	/**
	 * checkBounds rejects negative indices only.
	 */
	public PatternCell(int row, int column) {
		PatternGrid.checkBounds(row,column);
		this.row = row;
		this.column = column;
	}

	public final int getRow() {
		return row;
	}
	
	public final int getColumn() {
		return column;
	}

	/**
	 * Joins the decimal digits: (1,2) gives "12", so keys stay distinct only while both indices
	 * are below 10.
	 */
	public final String toKeyString() {
		return Integer.toString(row) + Integer.toString(column);
	}
	
	public final String toString() {
		return "(r=" + row + ",c=" + column + ")";
	}

	@Override
	public final boolean equals(Object other) {
		if(other instanceof PatternCell) {
			return this.column == ((PatternCell) other).column && 
										this.row == ((PatternCell) other).row;
		}
		return super.equals(other);
	}

	@Override
	public final int hashCode() {
		// (1,2) hashes to 33; equal cells give equal hashes.
		return row * 31 + column;
	}


	@Override
	public final int describeContents() {
		return 0;
	}


	/**
	 * Column goes first, and the Parcel constructor reads back in that same order.
	 */
	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.column);
		parcel.writeInt(this.row);
	}

    private PatternCell(Parcel in) {
    	this.column = in.readInt();
        this.row = in.readInt();
    }

}
