/*
 * Pairs a contact name with its numbers. The two-argument constructor starts a new list holding
 * one number, while the other constructor keeps the caller's list as given.
 */
package com.daldato.dxbb.model;

import java.util.ArrayList;

public class ContactModel {

    private String name;

    private ArrayList<String> numbers;

    private long contactId;

    public ContactModel(String name, String number) {
        this.name = name;
        if (numbers == null) {
            numbers = new ArrayList<String>();
        }
        this.numbers.add(number);
    }

    public ContactModel(long contactId, String name, ArrayList<String> numbers) {
        this.contactId = contactId;
        this.name = name;
        this.numbers = numbers;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getNumbers() {
        return numbers;
    }

    public String getFirstNumber() {
        // Returns null when the list is empty.
        return numbers.size() > 0 ? numbers.get(0) : null;
    }

    public long getContactId() {
        return contactId;
    }
}
