/*
 * Mutable bit set over a single int: turnOn, turnOff and toggle change value in place and return
 * this for chaining, and equality and hashing follow value alone.
 */
package com.jalteren.sdk.utils;

public class Flags {

    public int value = 0;

    public Flags(int v) {
        value = v;
    }

    public int get() {
        return value;
    }

    public boolean isOff(int n) {
        return (value & n) == 0;
    }

    public boolean isOn(int n) {
        // True only when every bit of n is set, while isOff is true only when none are, so for a
        // partly set mask both are false, e.g. value 0b0101 and n 0b0110.
        return (value & n) == n;
    }

    public Flags toggle(int n) {
        // A multi-bit mask that is only partly on gets all its bits turned on rather than each bit
        // flipped.
        if (isOn(n)) {
            turnOff(n);
        } else {
            turnOn(n);
        }
        return this;
    }

    public Flags turnOn(int n) {
        value = value | n;
        return this;
    }

    public Flags turnOff(int n) {
        value = value & ~n;
        return this;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (Flags.class != obj.getClass())
            return false;
        Flags other = (Flags) obj;
        if (value != other.value)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Left-pad the binary representation to 32 bits
        StringBuilder sb = new StringBuilder(Integer.toBinaryString(this.value));
        // Pads to 32 characters, so value 5 prints as 29 zeros followed by 101.
        for (int i = 32 - sb.length(); i > 0; i--) {
            sb.insert(0, "0");
        }
        return sb.toString();
    }
}
