/*
 * Holds one contributor's display name, trust level, submission count and ranking. The fields are
 * filled from the attributes of an XML element tagged "Jalteren.Contributors.Contributor", and the
 * object is passed between Android components as a Parcelable. create supplies a blank instance
 * and setValueFromAttribute fills it one attribute at a time. writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.jalteren.lib.connectedservices.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.lib.xml.CreateNew;

public class ContributorObject extends CreateNew implements Parcelable {
	@Override
	public int describeContents() {
		// No file descriptors are written to the parcel
		return 0;
	}

	public String displayName;
	public String trustLevel;
	public int submissions;
	public int ranking;
	
	

	@Override
	public CreateNew create() {
		return new ContributorObject();
	}

	@Override
	public String getXMLTag() {
		return "Jalteren.Contributors.Contributor";
	}

	@Override
	public boolean setValueFromAttribute(String elementName,
			String attributeName, String attributeValue) {
		boolean res = false;
		// Returns true for every attribute on the contributor element, including unrecognised
		// names that it ignores, and false for any other element.
		if (elementName.equals("Jalteren.Contributors.Contributor")) {
			res = true;

			// The numeric attributes go through Integer.parseInt, so a non-integer value throws
			// NumberFormatException out of this method.
			if (attributeName.equals("displayName"))
				displayName = attributeValue;
			else if (attributeName.equals("trustLevel"))
				trustLevel = attributeValue;
			else if (attributeName.equals("submissions"))
				submissions = Integer.parseInt(attributeValue);
			else if (attributeName.equals("ranking"))
				ranking = Integer.parseInt(attributeValue);
		}

		return res;
	}
	
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The Parcel constructor reads the fields back in this exact order.
		out.writeString(this.displayName);
		out.writeString(this.trustLevel);
		out.writeInt(this.submissions);
		out.writeInt(this.ranking);
    }
	
	public static final Parcelable.Creator<ContributorObject> CREATOR = new Parcelable.Creator<ContributorObject>() {
        @Override
        public ContributorObject createFromParcel(Parcel in) {
            return new ContributorObject(in);
        }

        @Override
        public ContributorObject[] newArray(int size) {
            return new ContributorObject[size];
        }
    };
	
	public ContributorObject() { }
	
	/**
	 * Either string may come back null if it was null when written.
	 */
	public ContributorObject(Parcel in) {
		this.displayName = in.readString();
		this.trustLevel = in.readString();
		this.submissions = in.readInt();
		this.ranking = in.readInt();
    }

}
