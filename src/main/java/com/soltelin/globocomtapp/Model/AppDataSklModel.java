/*
 * Holds the partner and country code for the app. Both start as empty strings.
 */
package com.soltelin.globocomtapp.Model;

public class AppDataSklModel {
    public String partner = "";
    public String countryCode = "";
}
