/*
 * Value object for a collection trigger whose identity is its type alone.
 */
package com.jalteren.sdk.stats.triggers;

/**
 * Represents a stats collection trigger.
 */
public class Trigger {

    /**
     * Enumeration of the possible trigger types.
     */
    public enum TriggerType {
        TIME("Time"),
        CALL("Call");

        private final String name;

        TriggerType(String name) {
            this.name = name;
        }

        /**
         * Display name, which toString returns.
         */
        public final String getName() {
            return name;
        }
    }

    private final TriggerType type;

    public Trigger(TriggerType type) {
        this.type = type;
    }

    public TriggerType getType() {
        return type;
    }

    @Override
    public String toString() {
        return getType().getName();
    }

    /**
     * Equal only to another Trigger of the same type, so two separately created CALL triggers are
     * equal. CompositeTrigger relies on this to detect repeats.
     */
    @Override
    public final boolean equals(Object o) {
        boolean result = true;

        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            Trigger trigger = (Trigger) o;
            if (type != trigger.type) {
                result = false;
            }

        } else {
            result = false;
        }

        return result;
    }

    /**
     * Matches equals by hashing only the type.
     */
    @Override
    public final int hashCode() {
        return type.hashCode();
    }
}
