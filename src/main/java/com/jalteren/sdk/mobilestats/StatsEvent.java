package com.jalteren.sdk.mobilestats;

/**
 * The mobile stats event payload.
 *
 */
public class StatsEvent {

    /**
     * The stats event type.
     *
     */
    public enum StatsEventType {

        /**
         * The time interval event
         */
        TIME("Time"),

        /**
         * The call event
         */
        CALL("Call");

        public final String name;

        /**
         * StatsEventType constructor
         *
         * @param name The type name
         */
        StatsEventType(String name) {
            // Returned by getName and used by StatsEvent.toString.
            this.name = name;
        }

        /**
         * Gets the type name.
         *
         * @return Type name
         */
        public final String getName() {
            return this.name;
        }
    }


    /**
     * Gets stats event type.
     *
     * @return Stats event type
     */
    public StatsEventType getType() {
        return type;
    }

    public final StatsEventType type;


    /**
     * Constructor for StatsEvent.
     *
     * @param eventType StatsEventType enum value.
     */
    public StatsEvent(StatsEventType eventType) {
        this.type = eventType;
    }


    /**
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class check, so a subclass is never equal. Events are equal only when their
        // types match; the collector relies on this to drop repeats.
        if (obj == null || StatsEvent.class != obj.getClass()) {
            return false;
        }

        StatsEvent event = (StatsEvent) obj;
        return this.type == event.type;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // Matches equals, since it hashes only the type.
        return type.hashCode();
    }


    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return type.getName();
    }
}
