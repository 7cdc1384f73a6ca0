// Stand-in for com.rilixtech.Country of the country code picker library, which no registry here
// serves. Only what the app's code uses: the constructor and the three getters.
package com.rilixtech;

public class Country {

    private String iso;
    private String phoneCode;
    private String name;

    public Country(String iso, String phoneCode, String name) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}
