/*
 * Models vehicle sensor reports for Gson. A VehicleState holds reports. Each report pairs a sensor
 * Identity with measurements, and each Measurement carries an optional location, an observation
 * time and a list of named attributes. MeasurementAdapter writes location and time under fixed
 * keys and writes every attribute as its own key with a numeric value. On reading, any key other
 * than location and observationTime is passed with its text to MeasurementAttributeFactory, which
 * looks the key up in a name-to-class table and builds the attribute by reflection. Keys it cannot
 * map or build are dropped.
 */
package com.jalteren.sdk.model;

import android.location.Location;
import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ValueConverter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VehicleState {

  /**
   * May be null; equals and hashCode handle that case without throwing.
   */
  @SerializedName("reports")
  public final List<Report> reports;

  public VehicleState(List<Report> reports) {
    this.reports = reports;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || VehicleState.class != o.getClass()) {
      return false;
    }

    final VehicleState that = (VehicleState) o;

    // Two states are equal when both lists are null, or when the lists hold equal reports in the
    // same order.
    return !(reports != null ? !reports.equals(that.reports) : that.reports != null);
  }

  @Override
  public int hashCode() {
    return reports != null ? reports.hashCode() : 0;
  }

  /**
   * Turns a JSON key and its text into a typed attribute. An attribute class that should survive a
   * read must be in this table; keys missing from it are silently dropped by
   * MeasurementAdapter.read.
   */
  @SuppressWarnings("unchecked")
  public static final class MeasurementAttributeFactory {

    /**
     * Keys are case-sensitive JSON names, so parkedIn and parkedin are different keys. The map is
     * public and mutable, so entries put in later also take part in lookups.
     */
    public static final Map<String, Class<?>> classesByName = new HashMap<String, Class<?>>();

    static {
      // The private ATTR_NAME constants can be read here because all these classes are nested in
      // the same top-level class.
      classesByName.put(AmbientTemperature.ATTR_NAME, AmbientTemperature.class);
      classesByName.put(RoadTemperature.ATTR_NAME, RoadTemperature.class);
      classesByName.put(RainIntensity.ATTR_NAME, RainIntensity.class);
      classesByName.put(Humidity.ATTR_NAME, Humidity.class);
      classesByName.put(LightLevel.ATTR_NAME, LightLevel.class);
      classesByName.put(AtmosphericPressure.ATTR_NAME, AtmosphericPressure.class);
      classesByName.put(OzoneLevel.ATTR_NAME, OzoneLevel.class);
      classesByName.put(DewPointTemperature.ATTR_NAME, DewPointTemperature.class);
      classesByName.put(Rpm.ATTR_NAME, Rpm.class);
      classesByName.put(Throttle.ATTR_NAME, Throttle.class);
      classesByName.put(Wipers.ATTR_NAME, Wipers.class);
      classesByName.put(Brakes.ATTR_NAME, Brakes.class);
      classesByName.put(Abs.ATTR_NAME, Abs.class);
      classesByName.put(Esc.ATTR_NAME, Esc.class);
      classesByName.put(TractionControlEngine.ATTR_NAME, TractionControlEngine.class);
      classesByName.put(TractionControlBrakes.ATTR_NAME, TractionControlBrakes.class);
      classesByName.put(MaxAirFlowRate.ATTR_NAME, MaxAirFlowRate.class);
      classesByName.put(IntakeManifoldPressure.ATTR_NAME, IntakeManifoldPressure.class);
      classesByName.put(CoolantTemperature.ATTR_NAME, CoolantTemperature.class);
      classesByName.put(FuelLevel.ATTR_NAME, FuelLevel.class);
      classesByName.put(FuelTankCapacity.ATTR_NAME, FuelTankCapacity.class);
      classesByName.put(AverageMileage.ATTR_NAME, AverageMileage.class);
      classesByName.put(ParkedIn.ATTR_NAME, ParkedIn.class);
      classesByName.put(ParkedInTrace.ATTR_NAME, ParkedInTrace.class);
      classesByName.put(ParkedOut.ATTR_NAME, ParkedOut.class);
    }

    /**
     * Chooses the constructor by the class's base type: integer attributes, including
     * temperatures, use their int constructor, and boolean ones use their boolean constructor.
     * Returns null for an unknown name or for a class of neither base type. For example, ("rpm",
     * "2500") gives Rpm(2500) and ("abs", "1") gives Abs(true). Reflection and parsing errors
     * propagate to the caller.
     */
    public static MeasurementAttribute<?> fromName(String name, String stringValue) throws Exception {
      final Class<MeasurementAttribute<?>> clazz = (Class<MeasurementAttribute<?>>) classesByName.get(name);
      if (clazz == null) {
        return null;
      }

      Constructor<MeasurementAttribute<?>> constructor = null;
      Object[] constructorParams = null;

      if (IntegerAttribute.class.isAssignableFrom(clazz)) {
        // getDeclaredConstructor with setAccessible reaches the constructor even when it is not
        // public. Every integer attribute must declare a constructor taking a primitive int, not
        // Integer, or the lookup throws NoSuchMethodException.
        constructor = clazz.getDeclaredConstructor(int.class);
        constructor.setAccessible(true);
        constructorParams = new Object[] {ValueConverter.tryParseInt(stringValue)};
      } else if (BooleanAttribute.class.isAssignableFrom(clazz)) {
        // getConstructor finds only public constructors, so boolean attributes must keep a public
        // constructor taking a primitive boolean.
        constructor = clazz.getConstructor(boolean.class);
        // Only a parsed value of exactly 1 gives true, matching BooleanAttribute.writeValue, which
        // writes true as 1. For example, "0" or "2" give false.
        constructorParams = new Object[] {ValueConverter.tryParseInt(stringValue, 0) == 1};
      }

      if (constructor == null) {
        return null;
      }

      return constructor.newInstance(constructorParams);
    }
  }

  public static abstract class MeasurementAttribute<TValue> {

    public TValue value;
    public String name;

    public MeasurementAttribute(String name, TValue value) {
      // Every attribute needs a non-empty name, since it becomes the JSON key. A null name or ""
      // throws JalterenException with code 1003.
      if (TextUtils.isEmpty(name)) {
        throw new JalterenException("name", 1003);
      }

      this.name = name;
      this.value = value;
    }

    /**
     * Emits the key and then the value, so writeValue must write exactly one JSON value to keep
     * the surrounding object well formed. MeasurementAdapter.write calls this while the
     * measurement object is open.
     */
    public final void writeAttribute(JsonWriter writer) throws IOException {
      writer.name(name);
      writeValue(writer);
    }

    public abstract void writeValue(JsonWriter writer) throws IOException;

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      final MeasurementAttribute<?> that = (MeasurementAttribute<?>) o;

      // Equality needs the same concrete class as well as the same name and value.
      return name.equals(that.name) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
      return 31 * name.hashCode() + value.hashCode();
    }
  }

  public static abstract class IntegerAttribute extends MeasurementAttribute<Integer> {

    public IntegerAttribute(String name, Integer value) {
      super(name, value);
    }

    @Override
    public void writeValue(JsonWriter writer) throws IOException {
      // Written as a JSON number, which MeasurementAdapter.read later takes back with nextString
      // and the factory reparses.
      writer.value(value);
    }
  }

  public static abstract class BooleanAttribute extends MeasurementAttribute<Boolean> {

    public BooleanAttribute(String name, Boolean value) {
      super(name, value);
    }

    @Override
    public void writeValue(JsonWriter writer) throws IOException {
      // Booleans go out as the numbers 1 or 0 rather than as JSON true or false; the factory reads
      // them back by comparing with 1.
      final long value = this.value ? 1 : 0;
      writer.value(value);
    }
  }

  /**
   * The annotation makes Gson use MeasurementAdapter for every Measurement, including the elements
   * of Report.measurements.
   */
  @JsonAdapter(MeasurementAdapter.class)
  public static final class Measurement {

    public final Location location;
    public final Date observationTime;
    public final List<MeasurementAttribute> attributes;

    public Measurement(
        Location location,
        Date observationTime,
        MeasurementAttribute... attributes) {

      this.location = location;
      this.observationTime = observationTime;
      // An explicit null array becomes an empty, growable list. Otherwise Arrays.asList gives a
      // fixed-size list backed by the passed array, so add or remove throws
      // UnsupportedOperationException. Calling with no attributes passes an empty array, not null.
      this.attributes = attributes == null ? new ArrayList<MeasurementAttribute>() : Arrays.asList(attributes);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      if (o == null || Measurement.class != o.getClass()) {
        return false;
      }

      final Measurement that = (Measurement) o;

      // Locations count as equal when both are null, or when both match in latitude, longitude,
      // speed and bearing; other Location fields such as provider or time are ignored.
      // Double.compare and Float.compare treat NaN as equal to itself and 0.0 as different from
      // -0.0. Attributes are compared in order, and observation times are compared null-safely.
      return !(this.location == null
          ? that.location != null
          : that.location == null
          || !(Double.compare(this.location.getLatitude(), that.location.getLatitude()) == 0
          && Double.compare(this.location.getLongitude(), that.location.getLongitude()) == 0
          && Float.compare(this.location.getSpeed(), that.location.getSpeed()) == 0
          && Float.compare(this.location.getBearing(), that.location.getBearing()) == 0))
          && (attributes.equals(that.attributes)
            && !(observationTime != null
            ? !observationTime.equals(that.observationTime)
            : that.observationTime != null));
    }

    @Override
    public int hashCode() {
      // Mixes the same fields that equals compares, so equal measurements hash alike; a null
      // location adds nothing.
      int result = observationTime != null ? observationTime.hashCode() : 0;
      result = 31 * result + attributes.hashCode();

      if (this.location != null) {
        long temp;
        temp = Double.doubleToLongBits(this.location.getLatitude());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.location.getLongitude());
        final int longitudeHash = (int) (temp ^ (temp >>> 32));
        // The longitude contributes twice to the hash
        result = 31 * result + longitudeHash;
        result = 31 * result + longitudeHash;
        // A speed or bearing of zero adds 0. -0.0f also compares equal to +0.0f with != and so
        // adds 0 too.
        result = 31 * result + (this.location.getSpeed() != +0.0f ? Float.floatToIntBits(this.location.getSpeed()) : 0);
        result = 31 * result + (this.location.getBearing() != +0.0f ? Float.floatToIntBits(this.location.getBearing()) : 0);
      }

      return result;
    }
  }

  /**
   * Maps a Measurement to one flat JSON object in which the attributes sit as sibling keys next to
   * location and observationTime.
   */
  public static final class MeasurementAdapter extends TypeAdapter<Measurement> {

    public static final String ATTR_LOCATION = "location";
    public static final String ATTR_OBSERVATION_TIME = "observationTime";
    public static final String ATTR_COORDINATES = "coordinates";
    public static final String ATTR_HEADING = "heading";
    public static final String ATTR_SPEED = "speed";
    /**
     * The writer labels speed as MetersPerSecond, the unit of Location.getSpeed; the reader
     * consumes the label without using it.
     */
    public static final String ATTR_SPEED_METRIC = "speedmetric";

    /**
     * Reads a location object into a new Location with provider "sdk". coordinates must be an
     * array of latitude then longitude. Unknown keys are skipped, so extra fields don't stop the
     * parse.
     */
    private Location readLocationInformation(JsonReader reader) throws IOException {
      final Location location = new Location("sdk");
      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.nextName()) {
          case ATTR_COORDINATES:
            reader.beginArray();
            location.setLatitude(reader.nextDouble());
            location.setLongitude(reader.nextDouble());
            reader.endArray();
          break;

          case ATTR_HEADING:
            // The JSON heading maps to the Location bearing and is narrowed from double to float.
            location.setBearing((float) reader.nextDouble());
          break;

          case ATTR_SPEED:
            location.setSpeed((float) reader.nextDouble());
          break;

          case ATTR_SPEED_METRIC:
            // nextString accepts a string or a number here; any other token type throws.
            reader.nextString();
          break;

          default:
            reader.skipValue();
          break;
        }
      }
      reader.endObject();
      return location;
    }

    /**
     * Writes coordinates, heading, speed and the unit label. readLocationInformation accepts these
     * keys in any order.
     */
    private void writeLocationInformation(JsonWriter writer, android.location.Location location) throws IOException {
      writer.beginObject();

      writer.name(ATTR_COORDINATES);
      writer.beginArray();
      writer.value(location.getLatitude()).value(location.getLongitude());
      writer.endArray();
      writer.name(ATTR_HEADING).value((double) location.getBearing());
      writer.name(ATTR_SPEED).value((double) location.getSpeed());
      writer.name(ATTR_SPEED_METRIC).value("MetersPerSecond");

      writer.endObject();
    }

    @Override
    public Measurement read(JsonReader reader) throws IOException {
      if (reader.peek() == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }

      android.location.Location location = null;
      Date observationTime = null;

      List<MeasurementAttribute> attributes = new ArrayList<>();
      reader.beginObject();
      while (reader.hasNext()) {
        String attrName = reader.nextName();
        switch (attrName) {
          case ATTR_LOCATION:
            location = readLocationInformation(reader);
          break;

          case ATTR_OBSERVATION_TIME:
            try {
              // An unparsable time yields a null observationTime instead of failing the whole
              // measurement.
              observationTime = JalterenDateUtils.getDateFromString(reader.nextString(), true);
            } catch (ParseException e) {
              observationTime = null;
            }
          break;

          default:
            // The value is read as text before the factory runs. nextString accepts both quoted
            // strings and numbers, so 2500 and "2500" both work, but a boolean, null, object or
            // array token throws IllegalStateException here and ends the read.
            String attrValue = reader.nextString();
            try {
              // Unknown keys give null and are dropped, and so are values the factory fails to
              // build.
              final MeasurementAttribute attribute = MeasurementAttributeFactory.fromName(attrName, attrValue);
              if (attribute != null) {
                attributes.add(attribute);
              }
            } catch (Exception e) {
              // Attributes that cannot be created are skipped
            }
        }
      }

      reader.endObject();

      // The list is copied into an array for the varargs constructor, so the resulting Measurement
      // holds a fixed-size list.
      return new Measurement(
          location,
          observationTime,
          attributes.toArray(new MeasurementAttribute[attributes.size()]));
    }

    @Override
    public void write(JsonWriter writer, Measurement measurement) throws IOException {
      if (measurement == null) {
        writer.nullValue();
        return;
      }

      writer.beginObject();

      // location is written only when it is present, while the observationTime key is written
      // every time.
      if (measurement.location != null) {
        writer.name(ATTR_LOCATION);
        writeLocationInformation(writer, measurement.location);
      }

      // The flag passed is the same one that read passes to getDateFromString.
      writer.name(ATTR_OBSERVATION_TIME).value(JalterenDateUtils.getStringFromDateUtc(measurement.observationTime, true));

      for (MeasurementAttribute<?> attribute : measurement.attributes) {
        // Null entries from the varargs array are skipped rather than written.
        if (attribute == null) {
          continue;
        }

        attribute.writeAttribute(writer);
      }

      writer.endObject();
    }
  }

  /**
   * Gson serializes Report reflectively through its annotated fields, while its measurements go
   * through MeasurementAdapter.
   */
  public static final class Report {

    @SerializedName("identity")
    public Identity identity;

    @SerializedName("measurements")
    public List<Measurement> measurements;

    /**
     * Only identity is set here; measurements stays null until it is assigned directly or created
     * by getMeasurements.
     */
    public Report(String sensorId) {
      this.identity = new Identity(sensorId);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      if (o == null || Report.class != o.getClass()) {
        return false;
      }

      final Report report = (Report) o;

      // measurements is compared null-safely, but identity is dereferenced, so equality expects a
      // non-null identity; hashCode has the same requirement.
      return identity.equals(report.identity) && !(measurements != null ? !measurements.equals(report.measurements) : report.measurements != null);
    }

    public List<Measurement> getMeasurements() {
      // Creates the list on first access so callers can add to it; later calls return that same
      // list.
      if (measurements == null) {
        measurements = new ArrayList<>();
      }

      return measurements;
    }

    @Override
    public int hashCode() {
      int result = identity.hashCode();
      result = 31 * result + (measurements != null ? measurements.hashCode() : 0);
      return result;
    }
  }

  public static final class Identity {

    @SerializedName("sensorId")
    public final String sensorId;

    public Identity(String sensorId) {
      this.sensorId = sensorId;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      if (o == null || Identity.class != o.getClass()) {
        return false;
      }

      final Identity identity = (Identity) o;

      // Compares sensorId directly, so an Identity is expected to carry a non-null sensorId, as
      // hashCode also requires.
      return sensorId.equals(identity.sensorId);
    }

    @Override
    public int hashCode() {
      return sensorId.hashCode();
    }
  }

  public static final class AmbientTemperature extends TemperatureAttribute {
    private static final String ATTR_NAME = "ambienttemp";
    public AmbientTemperature(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class RoadTemperature extends TemperatureAttribute {
    private static final String ATTR_NAME = "roadtemp";
    public RoadTemperature(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class RainIntensity extends IntegerAttribute {
    private static final String ATTR_NAME = "rainintensity";
    public RainIntensity(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class Humidity extends IntegerAttribute {
    private static final String ATTR_NAME = "humidity";

    public Humidity(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class LightLevel extends IntegerAttribute {
    private static final String ATTR_NAME = "lightlevel";
    public LightLevel(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class AtmosphericPressure extends IntegerAttribute {
    private static final String ATTR_NAME = "pressure";
    public AtmosphericPressure(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class OzoneLevel extends IntegerAttribute {
    private static final String ATTR_NAME = "ozonelevel";
    public OzoneLevel(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class DewPointTemperature extends TemperatureAttribute {
    private static final String ATTR_NAME = "dewpoint";
    public DewPointTemperature(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class Rpm extends IntegerAttribute {
    private static final String ATTR_NAME = "rpm";
    public Rpm(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class Throttle extends IntegerAttribute {
    private static final String ATTR_NAME = "throttle";
    public Throttle(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class Wipers extends IntegerAttribute {
    private static final String ATTR_NAME = "wiperstatus";
    public Wipers(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class Brakes extends BooleanAttribute {
    private static final String ATTR_NAME = "breaks";
    public Brakes(boolean value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class Abs extends BooleanAttribute {
    private static final String ATTR_NAME = "abs";
    public Abs(boolean value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class Esc extends BooleanAttribute {
    private static final String ATTR_NAME = "esc";
    public Esc(boolean value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class TractionControlEngine extends BooleanAttribute {
    private static final String ATTR_NAME = "tcse";
    public TractionControlEngine(boolean value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class TractionControlBrakes extends BooleanAttribute {
    private static final String ATTR_NAME = "tcsb";
    public TractionControlBrakes(boolean value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class MaxAirFlowRate extends IntegerAttribute {
    private static final String ATTR_NAME = "mafs";
    public MaxAirFlowRate(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class IntakeManifoldPressure extends IntegerAttribute {
    private static final String ATTR_NAME = "imap";
    public IntakeManifoldPressure(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class CoolantTemperature extends TemperatureAttribute {
    private static final String ATTR_NAME = "coolanttemp";
    public CoolantTemperature(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class FuelLevel extends IntegerAttribute {
    private static final String ATTR_NAME = "fuellevel";
    public FuelLevel(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class FuelTankCapacity extends IntegerAttribute {
    private static final String ATTR_NAME = "fueltanksizeingallon";
    public FuelTankCapacity(int value) {
      super(ATTR_NAME, value);
    }
  }

  public static final class AverageMileage extends IntegerAttribute {
    private static final String ATTR_NAME = "averagempg";
    public AverageMileage(int value) {
      super(ATTR_NAME, value);
    }
  }

  /**
   * The int constructor exists for MeasurementAttributeFactory, which looks up a primitive-int
   * constructor for every integer attribute. Reading a parkedIn key therefore gives value 1,
   * whatever text came with it.
   */
  public static final class ParkedIn extends IntegerAttribute {
    private static final String ATTR_NAME = "parkedIn";
    public ParkedIn() {
      super(ATTR_NAME, 1);
    }

    // The given value is ignored; the attribute always holds 1
    public ParkedIn(int value) {
      this();
    }
  }

  /**
   * As with ParkedIn, reading this key always yields value 1.
   */
  public static final class ParkedInTrace extends IntegerAttribute {
    private static final String ATTR_NAME = "parkedInTrace";
    public ParkedInTrace() {
      super(ATTR_NAME, 1);
    }

    // The given value is ignored; the attribute always holds 1
    public ParkedInTrace(int value) {
      this();
    }
  }

  /**
   * As with ParkedIn, reading this key always yields value 1.
   */
  public static final class ParkedOut extends IntegerAttribute {
    private static final String ATTR_NAME = "parkedOut";
    public ParkedOut() {
      super(ATTR_NAME, 1);
    }

    // The given value is ignored; the attribute always holds 1
    public ParkedOut(int value) {
      this();
    }
  }

  /**
   * Because temperatures extend IntegerAttribute, the factory's isAssignableFrom check builds them
   * through their int constructors, and they are written as plain numbers.
   */
  public static abstract class TemperatureAttribute extends IntegerAttribute {
    public TemperatureAttribute(String name, Integer value) {
      super(name, value);
    }
  }
}
