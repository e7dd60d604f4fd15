package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * This class contains all the information associated with an incident.
 */
public class LegacyIncident extends Incident {

	/**
	 * The Constant CREATOR.
	 */
	public static final Parcelable.Creator<LegacyIncident> CREATOR = new Parcelable.Creator<LegacyIncident>() {
		@Override
		public LegacyIncident createFromParcel(final Parcel in) {
			return new LegacyIncident(in);
		}

		@Override
		public LegacyIncident[] newArray(final int size) {
			return new LegacyIncident[size];
		}

	};

	@SerializedName(value = "incidentCommunity")
	public Community community;

	@SerializedName("delayImpact")
	public DelayImpact delayImpact;

	@SerializedName(value = "incidentHead")
	public GeoPoint head;

	/** The incident id. */
	@SerializedName(value = "id")
	public long incidentId = -1;

	@SerializedName("latitude")
	public double latitude;

	@SerializedName(value = "incidentLastDetourPoints")
	public List<GeoPoint> lastDetourPoints;

	@SerializedName("longitude")
	public double longitude;

	@SerializedName(value = "incidentParameterizedDescription")
	public ParameterizedDescription parameterizedDescription;

	/** The full description. */
	@SerializedName(value = "fullDesc")
	public String fullDesc;

	// cached field
	/** The end time. */
	public transient Date endTime;

	/** The end time text. */
	@SerializedName(value = "endTime")
	public String endTimeText;

	@SerializedName(value = "eventCode")
	public Integer eventCode;

	/** The impacting. */
	@SerializedName(value = "impacting")
	public boolean impacting;

	/** The severity. */
	public transient IncidentSeverity severity;

	/** The severity code. */
	@SerializedName(value = "severity")
	public int severityCode;

	/** The short description. */
	@SerializedName(value = "shortDesc")
	public String shortDesc;

	/** The source. */
	@SerializedName(value = "source")
	public String source;

	// cached field
	/** The start time. */
	public transient Date startTime;

	/** The start time text. */
	@SerializedName(value = "startTime")
	public String startTimeText;

	@SerializedName(value = "incidentTails")
	public List<GeoPoint> tails;

	/** The type. */
	public transient IncidentType type;

	/** The type code. */
	@SerializedName(value = "type")
	public int typeCode;

	/** The version. */
	@SerializedName(value = "version")
	public int version;

	/**
	 * Instantiates a new incident.
	 */
	public LegacyIncident() {
		super();
	}

	/**
	 * Instantiates a new incident.
	 * 
	 * @param id
	 *            The id for the incident
	 * @param version
	 *            The version of this incident
	 * @param type
	 *            The type of this incident
	 * @param severity
	 *            The severity of this incident
	 * @param latitude
	 *            The latitude
	 * @param longitude
	 *            The longitude
	 * @param eventCode
	 *            The event code of the event that generated this incident
	 * @param impacting
	 *            Indicates if this incident is impacting
	 * @param startTime
	 *            The start time
	 * @param endTime
	 *            The end time
	 * @param source
	 *            The source
	 * @param shortDescription
	 *            The short description
	 * @param fullDescription
	 *            The full description
	 */
	public LegacyIncident(final long id, final int version, final IncidentType type,
			final IncidentSeverity severity, final double latitude, final double longitude, final Integer eventCode, final boolean impacting,
			final Date startTime, final Date endTime, final String source, final String shortDescription, final String fullDescription) {
		this.incidentId = id;
		this.version = version;
		this.type = type;
		this.severity = severity;
		this.latitude = latitude;
		this.longitude = longitude;
		this.eventCode = eventCode;
		this.impacting = impacting;
		// Both the text and the Date are stored, so the getters return the given Date without
		// parsing. Parcelling still carries the same instant as text.
		this.startTimeText = JalterenDateUtils.getStringFromDateUtc(startTime);
		this.startTime = startTime;
		this.endTimeText = JalterenDateUtils.getStringFromDateUtc(endTime);
		this.endTime = endTime;
		this.source = source;
		this.shortDesc = shortDescription;
		this.fullDesc = fullDescription;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, with the same encodings.
	 * Adding, removing or reordering a field on one side only shifts every later read.
	 */
	public LegacyIncident(final Parcel in) {
		this.incidentId = in.readLong();
		this.version = in.readInt();
		this.typeCode = in.readInt();
		// The raw code and the resolved enum are both carried. The enum may be null if getType was
		// never called, and getType then rebuilds it from typeCode.
		this.type = (IncidentType) in.readSerializable();
		this.severityCode = in.readInt();
		this.severity = (IncidentSeverity) in.readSerializable();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.eventCode = ParcelableUtils.readInteger(in);
		// The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
		this.impacting = (in.readInt() == 1);
		this.startTimeText = ParcelableUtils.readString(in);
		this.endTimeText = ParcelableUtils.readString(in);
		this.source = ParcelableUtils.readString(in);
		this.shortDesc = ParcelableUtils.readString(in);
		this.fullDesc = ParcelableUtils.readString(in);

		// readValue carries its own type marker, so a null written by writeValue comes back as
		// null.
		this.delayImpact = (DelayImpact) in.readValue(DelayImpact.class.getClassLoader());
		this.community = (Community) in.readValue(Community.class.getClassLoader());
		this.head = (GeoPoint) in.readValue(GeoPoint.class.getClassLoader());
		// The tail list and then the detour list are read with the GeoPoint creator, in the same
		// order writeTypedList wrote them.
		this.tails = ParcelableUtils.readTypedListIntoArrayList(in, GeoPoint.CREATOR);
		this.lastDetourPoints = ParcelableUtils.readTypedListIntoArrayList(in, GeoPoint.CREATOR);

		this.parameterizedDescription = (ParameterizedDescription) in.readValue(ParameterizedDescription.class.getClassLoader());
	}

	/**
	 * Gets the location of this incident.
	 * 
	 * @return geo point of the incident, or GeoPoint.NAN if no coordinates are set.
	 */
	@Override
	public GeoPoint getDefaultLocation() {
		final GeoPoint incLoc;
		// The point (0, 0) is treated as "no coordinates" and reported as GeoPoint.NAN. An
		// incident genuinely located at 0,0 is therefore indistinguishable from one with no
		// position.
		if ((this.latitude == 0) && (this.longitude == 0)) {
			incLoc = GeoPoint.NAN;
		} else {
			incLoc = new GeoPoint(this.latitude, this.longitude);
		}
		return incLoc;
	}

	/**
	 * Gets the incident community
	 * 
	 * @return Incident community
	 */
	@Override
	public final Incident.Community getCommunity() {
		return this.community;
	}

	/**
	 * Gets the delay impact for this incident
	 * 
	 * @return Incident delay impact
	 */
	@Override
	public final Incident.DelayImpact getDelayImpact() {
		return this.delayImpact;
	}

	/**
	 * Gets the end time of this incident. End time could be null if the incident
	 * end time could not be determined from the source
	 * 
	 * @return end time of the incident
	 */
	@Override
	public Date getEndTime() {
		// endTime is parsed lazily from endTimeText and cached. If parsing fails the field stays
		// null, so each later call retries the parse.
		if (this.endTime == null) {
			try {
				this.endTime = JalterenDateUtils.getDateFromString(this.endTimeText);
			} catch (final ParseException e) {
				// Ignore this here, as will return null
			}
		}
		return this.endTime;
	}

	/**
	 * Gets the event code for this incident
	 * 
	 * @return Incident event code
	 */
	@Override
	public final Integer getEventCode() {
		return this.eventCode;
	}

	/**
	 * Gets the full description of this incident
	 * 
	 * @return Incident full description
	 */
	@Override
	public final String getFullDescription() {
		return this.fullDesc;
	}

	/**
	 * Gets the head of this incident
	 * 
	 * @return head of this incident
	 */
	@Override
	public final GeoPoint getHead() {
		return this.head;
	}

	/**
	 * Gets the incident id.
	 * 
	 * @return Incident Id.
	 */
	@Override
	public final long getId() {
		return this.incidentId;
	}

	/**
	 * Gets the last detour points for this incident.
	 * 
	 * @return Last detour points for this incident
	 */
	@Override
	public final List<GeoPoint> getLastDetourPoints() {
		// Callers get a read-only view and cannot alter the stored detour points through it.
		return CollectionUtils.asReadOnlyList(this.lastDetourPoints);
	}

	/**
	 * Gets the parameterized description of this indicent
	 * 
	 * @return Incident parameterized description
	 */
	@Override
	public final Incident.ParameterizedDescription getParameterizedDescription() {
		return this.parameterizedDescription;
	}

	/**
	 * Gets the severity of this incident
	 * 
	 * @return Incident severity
	 */
	@Override
	public final IncidentSeverity getSeverity() {
		// Gson fills only severityCode. The enum is resolved from it on first use and cached, so
		// later changes to severityCode are not seen once severity is set.
		if (this.severity != null) {
			return this.severity;
		}
		this.severity = IncidentSeverity.valueOf(this.severityCode);
		return this.severity;
	}

	/**
	 * Gets the short description of this incident
	 * 
	 * @return Incident short description
	 */
	@Override
	public final String getShortDescription() {
		return this.shortDesc;
	}

	/**
	 * Gets the source of this incident
	 * 
	 * @return Incident source
	 */
	@Override
	public final String getSource() {
		return this.source;
	}

	/**
	 * Gets the start time of this incident. Start time could be null if the
	 * incident start time could not be determined from source.
	 * 
	 * @return the start time
	 */
	@Override
	public Date getStartTime() {
		// startTime is parsed lazily from startTimeText and cached. A failed parse leaves it null
		// and is retried on the next call.
		if (this.startTime == null) {
			try {
				this.startTime = JalterenDateUtils.getDateFromString(this.startTimeText);
			} catch (final ParseException e) {
				// Ignore this here (will return null)
			}
		}
		return this.startTime;
	}

	/**
	 * Gets the tails for this incident
	 * 
	 * @return Incident tails
	 */
	@Override
	public final List<GeoPoint> getTails() {
		return CollectionUtils.asReadOnlyList(this.tails);
	}

	/**
	 * Gets the type of this incident
	 * 
	 * @return The type of this incident
	 */
	@Override
	public final IncidentType getType() {
		// The enum is resolved from typeCode on first use and cached. After that, typeCode is no
		// longer consulted.
		if (this.type != null) {
			return this.type;
		}
		this.type = IncidentType.valueOf(this.typeCode);
		return this.type;
	}

	/**
	 * Gets the version.
	 * 
	 * @return the version
	 */
	@Override
	public final int getVersion() {
		return this.version;
	}

	/**
	 * Indicates whether this incident is impacting or not.
	 * 
	 * @return true indicates this incident is impacting.
	 */
	@Override
	public final boolean isImpacting() {
		return this.impacting;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// The write order here is the parcel format read back by LegacyIncident(Parcel). Any
		// change must be mirrored there field for field.
		out.writeLong(this.incidentId);
		out.writeInt(this.version);
		// The field-based constructor sets type and severity but leaves typeCode and severityCode
		// at 0. So both code and enum are written, and the getters prefer the enum.
		out.writeInt(this.typeCode);
		out.writeSerializable(this.type);
		out.writeInt(this.severityCode);
		out.writeSerializable(this.severity);
		out.writeDouble(this.latitude);
		out.writeDouble(this.longitude);
		ParcelableUtils.writeInteger(out, this.eventCode);
		out.writeInt(this.impacting ? 1 : 0);
		ParcelableUtils.writeString(out, this.startTimeText);
		ParcelableUtils.writeString(out, this.endTimeText);
		ParcelableUtils.writeString(out, this.source);
		ParcelableUtils.writeString(out, this.shortDesc);
		ParcelableUtils.writeString(out, this.fullDesc);

		out.writeValue(this.delayImpact);
		out.writeValue(this.community);
		out.writeValue(this.head);
		ParcelableUtils.writeTypedList(out, this.tails);
		ParcelableUtils.writeTypedList(out, this.lastDetourPoints);
		out.writeValue(this.parameterizedDescription);
	}

	/**
	 * This is a concrete community holding accuracy and contributor. It is parcelled as a nested
	 * value inside LegacyIncident.
	 */
	public static final class Community extends com.jalteren.sdk.model.Incident.Community {

		/**
		 * The Constant CREATOR.
		 */
		public static final Parcelable.Creator<Community> CREATOR = new Parcelable.Creator<Community>() {
			@Override
			public Community createFromParcel(final Parcel in) {
				return new Community(in);
			}

			@Override
			public Community[] newArray(final int size) {
				return new Community[size];
			}

		};

		@SerializedName(value = "accuracy")
		public String accuracy;

		@SerializedName(value = "incidentContributor")
		public Contributor contributor;

		/**
		 * Instantiates a new community.
		 */
		public Community() {
			super();
		}

		/**
		 * This copies the source's contributor into a new Contributor. A null contributor on the
		 * source stays null on the copy.
		 */
		public Community(final com.jalteren.sdk.model.Incident.Community community) {
			this(community.getAccuracy(),
					community.getContributor() != null ? new Contributor(community.getContributor()) : null);
		}

		/**
		 * Instantiates a new community.
		 * 
		 * @param accuracy
		 *            the accuracy
		 * @param contributor
		 *            the contributor
		 */
		public Community(final String accuracy, final Contributor contributor) {
			this.accuracy = accuracy;
			this.contributor = contributor;
		}

		/**
		 * The read order, accuracy then contributor, must match writeToParcel.
		 */
		public Community(final Parcel in) {
			this.accuracy = in.readString();
			this.contributor = (Contributor) in.readValue(Contributor.class.getClassLoader());
		}

		/**
		 * The contributor is copied rather than shared, so changing the clone's contributor does
		 * not affect the original.
		 */
		@Override
		public Community clone() {
			return new Community(this);
		}

		/**
		 * Gets the accuracy.
		 * 
		 * @return the accuracy
		 */
		@Override
		public String getAccuracy() {
			return this.accuracy;
		}

		/**
		 * Gets the contributor.
		 * 
		 * @return the contributor
		 */
		@Override
		public Contributor getContributor() {
			return this.contributor;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			out.writeString(this.accuracy);
			out.writeValue(this.contributor);
		}
	}

	public static final class Contributor extends com.jalteren.sdk.model.Incident.Contributor {

		/**
		 * The Constant CREATOR.
		 */
		public static final Parcelable.Creator<Contributor> CREATOR = new Parcelable.Creator<Contributor>() {
			@Override
			public Contributor createFromParcel(final Parcel in) {
				return new Contributor(in);
			}

			@Override
			public Contributor[] newArray(final int size) {
				return new Contributor[size];
			}

		};

		/** The name. */
		@SerializedName(value = "displayName")
		public String name;

		/** The reporter. */
		@SerializedName(value = "isreporter")
		public boolean reporter;

		/** The trust level. */
		@SerializedName(value = "trustLevel")
		public String trustLevel;

		public Contributor(final com.jalteren.sdk.model.Incident.Contributor contributor) {
			this(contributor.getName(), contributor.getTrustLevel(), contributor.isReporter());
		}

		/**
		 * Instantiates a new contributor.
		 * 
		 * @param name
		 *            the name
		 * @param trustLevel
		 *            the trust level
		 * @param reporter
		 *            the reporter
		 */
		public Contributor(final String name, final String trustLevel, final boolean reporter) {
			this.name = name;
			this.trustLevel = trustLevel;
			this.reporter = reporter;
		}

		/**
		 * Fields are read as name, trust level, then reporter as int 1 or 0, matching
		 * writeToParcel.
		 */
		public Contributor(final Parcel in) {
			this.name = in.readString();
			this.trustLevel = in.readString();
			this.reporter = (in.readInt() == 1);
		}

		@Override
		public Contributor clone() {
			return new Contributor(this);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Gets the name.
		 * 
		 * @return the name
		 */
		@Override
		public String getName() {
			return this.name;
		}

		/**
		 * Gets the trust level.
		 * 
		 * @return the trust level
		 */
		@Override
		public String getTrustLevel() {
			return this.trustLevel;
		}

		/**
		 * Checks if is reporter.
		 * 
		 * @return true, if is reporter
		 */
		@Override
		public boolean isReporter() {
			return this.reporter;
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			out.writeString(this.name);
			out.writeString(this.trustLevel);
			out.writeInt(this.reporter ? 1 : 0);
		}
	}

	public static final class CrossRoad implements Parcelable {

		/**
		 * The Constant CREATOR.
		 */
		public static final Parcelable.Creator<CrossRoad> CREATOR = new Parcelable.Creator<CrossRoad>() {
			@Override
			public CrossRoad createFromParcel(final Parcel parcel) {
				return new CrossRoad(parcel);
			}

			@Override
			public CrossRoad[] newArray(final int size) {
				return new CrossRoad[size];
			}

		};

		/** The cross road name. */
		@SerializedName("value")
		public String crossRoadName;

		/** The tmc code field. */
		@SerializedName("tmcCode")
		public String tmcCode;

		public CrossRoad() {
			super();
		}

		/**
		 * tmcCode is read before crossRoadName because writeToParcel writes them in that order.
		 * This differs from the field declaration order.
		 */
		public CrossRoad(final Parcel parcel) {
			this.tmcCode = parcel.readString();
			this.crossRoadName = parcel.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Equality covers only the name and TMC code. hashCode must use the same two fields, so
		 * change both together.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (this.getClass() != obj.getClass()) {
				return false;
			}
			final CrossRoad other = (CrossRoad) obj;
			if (this.getCrossRoadName() == null) {
				if (other.getCrossRoadName() != null) {
					return false;
				}
			} else if (!this.getCrossRoadName().equals(other.getCrossRoadName())) {
				return false;
			}
			if (this.getTmcCodeField() == null) {
				if (other.getTmcCodeField() != null) {
					return false;
				}
			} else if (!this.getTmcCodeField().equals(other.getTmcCodeField())) {
				return false;
			}
			return true;
		}

		/**
		 * Gets the cross road name.
		 * 
		 * @return the crossRoadName
		 */
		public String getCrossRoadName() {
			return this.crossRoadName;
		}

		/**
		 * Gets the tmc code field.
		 * 
		 * @return the tmcCodeField
		 */
		public String getTmcCodeField() {
			return this.tmcCode;
		}

		@Override
		public int hashCode() {
			// An empty CrossRoad with both fields null hashes to 31 * (31 * 1 + 0) + 0 = 961.
			final int prime = 31;
			int result = 1;
			result = (prime * result) + ((this.getCrossRoadName() == null) ? 0 : this.getCrossRoadName().hashCode());
			result = (prime * result) + ((this.getTmcCodeField() == null) ? 0 : this.getTmcCodeField().hashCode());
			return result;
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			out.writeString(this.tmcCode);
			out.writeString(this.crossRoadName);
		}
	}

	public static final class ParameterizedDescription extends com.jalteren.sdk.model.Incident.ParameterizedDescription {
		/**
		 * The Constant CREATOR.
		 */
		public static final Parcelable.Creator<ParameterizedDescription> CREATOR = new Parcelable.Creator<ParameterizedDescription>() {
			@Override
			public ParameterizedDescription createFromParcel(final Parcel in) {
				return new ParameterizedDescription(in);
			}

			@Override
			public ParameterizedDescription[] newArray(final int size) {
				return new ParameterizedDescription[size];
			}

		};

		/** The crossroad1. */
		@SerializedName(value = "crossroad1")
		public CrossRoad crossroad1;

		/** The crossroad2. */
		@SerializedName(value = "crossroad2")
		public CrossRoad crossroad2;

		/** The direction. */
		@SerializedName(value = "direction")
		public String direction;

		/** The event code. */
		@SerializedName(value = "eventCode")
		public int eventCode;

		/** The event text. */
		@SerializedName(value = "eventText")
		public String eventText;

		/** The from location. */
		@SerializedName(value = "fromLocation")
		public String fromLocation;

		/** The position. */
		@SerializedName(value = "position1")
		public String position1;

		/** The position. */
		@SerializedName(value = "position2")
		public String position2;

		/** The road name. */
		@SerializedName(value = "roadName")
		public String roadName;

		/** The to location. */
		@SerializedName(value = "toLocation")
		public String toLocation;

		public ParameterizedDescription() {
			super();
		}

		/**
		 * The read order must match writeToParcel exactly. It is: event code, five strings, two
		 * crossroads via readValue (either may be null), then the two positions.
		 */
		public ParameterizedDescription(final Parcel in) {
			this.eventCode = in.readInt();
			this.eventText = in.readString();
			this.roadName = in.readString();
			this.direction = in.readString();
			this.fromLocation = in.readString();
			this.toLocation = in.readString();
			this.crossroad1 = (CrossRoad) in.readValue(CrossRoad.class.getClassLoader());
			this.crossroad2 = (CrossRoad) in.readValue(CrossRoad.class.getClassLoader());
			this.position1 = in.readString();
			this.position2 = in.readString();
		}

		/**
		 * Gets the crossroad1 name.
		 * 
		 * @return the crossroad1 name
		 */
		@Override
		public String getCrossroad1Name() {	
			// crossroad1 may be absent, as it is optional in JSON and may be null from the parcel,
			// so this yields null instead of failing.
			return this.crossroad1 != null ? this.crossroad1.getCrossRoadName() : null;
		}

		/**
		 * Gets the crossroad1 tmc code.
		 * 
		 * @return the crossroad1 tmc code
		 */
		@Override
		public String getCrossroad1TmcCode() {
			return this.crossroad1 != null ? this.crossroad1.getTmcCodeField() : null;
		}

		/**
		 * Gets the crossroad2 name.
		 * 
		 * @return the crossroad2 name
		 */
		@Override
		public String getCrossroad2Name() {	
			return this.crossroad2 != null ? this.crossroad2.getCrossRoadName() : null;
		}

		/**
		 * Gets the crossroad2 tmc code.
		 * 
		 * @return the crossroad2 tmc code
		 */
		@Override
		public String getCrossroad2TmcCode() {
			// crossroad2 may be absent, so a null crossroad gives a null TMC code.
			return this.crossroad2 != null ? this.crossroad2.getTmcCodeField() : null;
		}
		
		/**
		 * Gets the direction.
		 * 
		 * @return the direction
		 */
		@Override
		public String getDirection() {
			return this.direction;
		}

		/**
		 * Gets the event code.
		 * 
		 * @return the event code
		 */
		@Override
		public int getEventCode() {
			return this.eventCode;
		}

		/**
		 * Gets the event text.
		 * 
		 * @return the event text
		 */
		@Override
		public String getEventText() {
			return this.eventText;
		}

		/**
		 * Gets the from location.
		 * 
		 * @return the from location
		 */
		@Override
		public String getFromLocation() {
			return this.fromLocation;
		}

		/**
		 * Gets the road name.
		 * 
		 * @return the road name
		 */
		@Override
		public String getRoadName() {
			return this.roadName;
		}

		/**
		 * Gets the to location.
		 * 
		 * @return the to location
		 */
		@Override
		public String getToLocation() {
			return this.toLocation;
		}
		
		/**
		 * Gets the position 1 location.
		 * 
		 * @return the position 1 location
		 */
		@Override
		public String getPosition1() {
			return this.position1;
		}
	
		@Override
		public IncidentDirection getIncidentDirection() {
			return null;
		}
	
		/**
		 * Gets the position 2 location.
		 * 
		 * @return the position 2 location
		 */
		@Override
		public String getPosition2() {
			return this.position2;
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			out.writeInt(this.eventCode);
			out.writeString(this.eventText);
			out.writeString(this.roadName);
			out.writeString(this.direction);
			out.writeString(this.fromLocation);
			out.writeString(this.toLocation);
			out.writeValue(this.crossroad1);
			out.writeValue(this.crossroad2);
			out.writeString(this.position1);
			out.writeString(this.position2);
		}
	}

	/**
	 * This holds delay figures relative to typical and free-flow travel, plus the affected
	 * distance. Primitive fields default to 0 and false when absent from JSON.
	 */
	public static final class DelayImpact extends com.jalteren.sdk.model.Incident.DelayImpact {

		/**
		 * The Constant CREATOR.
		 */
		public static final Parcelable.Creator<DelayImpact> CREATOR = new Parcelable.Creator<DelayImpact>() {
			@Override
			public DelayImpact createFromParcel(final Parcel in) {
				return new DelayImpact(in);
			}

			@Override
			public DelayImpact[] newArray(final int size) {
				return new DelayImpact[size];
			}
		};

		@SerializedName(value = "abnormal")
		public boolean abnormal;

		@SerializedName(value = "distance")
		public double distance;

		@SerializedName(value = "fromFreeFlowMinutes")
		public double freeFlowMinutes;

		@SerializedName(value = "fromTypicalMinutes")
		public double typicalMinutes;

		/**
		 * Gets the distance.
		 * 
		 * @return Distance
		 */
		@Override
		public double getDistance() {
			return this.distance;
		}

		/**
		 * Gets the free flow minutes.
		 * 
		 * @return Free flow
		 */
		@Override
		public double getFreeFlowMinutes() {
			return this.freeFlowMinutes;
		}

		/**
		 * Gets the typical minutes.
		 * 
		 * @return Typical minutes
		 */
		@Override
		public double getTypicalMinutes() {
			return this.typicalMinutes;
		}

		/**
		 * Returns true if it is abnormal.
		 * 
		 * @return The abnormal status
		 */
		@Override
		public boolean isAbnormal() {
			return this.abnormal;
		}

		public DelayImpact() {
			super();
		}

		/**
		 * The read order (typical minutes, free-flow minutes, distance, abnormal as int 1 or 0)
		 * follows writeToParcel, not the field declaration order.
		 */
		public DelayImpact(final Parcel in) {
			this.typicalMinutes = in.readDouble();
			this.freeFlowMinutes = in.readDouble();
			this.distance = in.readDouble();
			this.abnormal = (in.readInt() == 1);
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			out.writeDouble(this.typicalMinutes);
			out.writeDouble(this.freeFlowMinutes);
			out.writeDouble(this.distance);
			out.writeInt(this.abnormal ? 1 : 0);
		}
	}
}
