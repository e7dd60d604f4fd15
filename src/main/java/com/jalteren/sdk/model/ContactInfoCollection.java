/*
 * Declares a List of ContactInfo entries that holds no fields or state of its own. Every List
 * method here, including equals and hashCode, consists only of throw null, which in Java raises a
 * NullPointerException, so no call on an instance returns normally.
 */
package com.jalteren.sdk.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The collection of contact information objects.
 */
public class ContactInfoCollection implements List<ContactInfo> {

    /**
     * Because equals and hashCode both throw, placing an instance in a hash-based set or map, or
     * comparing it with another list, raises the exception at that point.
     */
    @Override
    public boolean equals(Object o) {
        throw null;
    }

    @Override
    public int hashCode() {
        throw null;
    }

    @Override
    public int size() {
        throw null;
    }

    @Override
    public boolean isEmpty() {
        throw null;
    }

    @Override
    public boolean contains(Object o) {
        throw null;
    }

    /**
     * The iteration methods iterator, listIterator and subList throw too, so a for-each loop over
     * an instance fails before its first element.
     */
    @Override
    public Iterator<ContactInfo> iterator() {
        throw null;
    }

    @Override
    public Object[] toArray() {
        throw null;
    }

    @Override
    public <T> T[] toArray(T[] array) {
        throw null;
    }

    @Override
    public boolean add(ContactInfo contactInfo) {
        throw null;
    }

    @Override
    public boolean remove(Object o) {
        throw null;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        throw null;
    }

    @Override
    public boolean addAll(Collection<? extends ContactInfo> collection) {
        throw null;
    }

    @Override
    public boolean addAll(int index, Collection<? extends ContactInfo> collection) {
        throw null;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        throw null;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw null;
    }

    @Override
    public void clear() {
        throw null;
    }

    @Override
    public ContactInfo get(int index) {
        throw null;
    }

    @Override
    public ContactInfo set(int index, ContactInfo contactInfo) {
        throw null;
    }

    @Override
    public void add(int index, ContactInfo contactInfo) {
        throw null;
    }

    @Override
    public ContactInfo remove(int index) {
        throw null;
    }

    @Override
    public int indexOf(Object o) {
        throw null;
    }

    @Override
    public int lastIndexOf(Object o) {
        throw null;
    }

    @Override
    public ListIterator<ContactInfo> listIterator() {
        throw null;
    }

    @Override
    public ListIterator<ContactInfo> listIterator(int index) {
        throw null;
    }

    @Override
    public List<ContactInfo> subList(int fromIndex, int toIndex) {
        throw null;
    }
}
