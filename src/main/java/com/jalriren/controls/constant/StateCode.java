/*
 * Defines a fixed table of US states and Canadian provinces and territories, each with a display
 * name, a written abbreviation, a two-letter code and a capital city. Lookup goes only through the
 * two-letter code, in getStateCodeByAbbr, which scans the constants in declaration order. Among
 * the Canadian entries, only Alberta and British_Columbia have a capital filled in.
 */
package com.jalriren.controls.constant;

public enum StateCode {
    Alabama("Alabama", "Ala.", "AL", "Montgomery"),
    Alaska("Alaska", "Alaska", "AK", "Juneau"),
    Arizona("Arizona", "Ariz.", "AZ", "Phoenix"),
    Arkansas("Arkansas", "Ark.", "AR", "Little Rock"),
    California("California", "Calif.", "CA", "Sacramento"),
    Colorado("Colorado", "Colo.", "CO", "Denver"),
    Connecticut("Connecticut", "Conn.", "CT", "Hartford"),
    Delaware("Delaware", "Del.", "DE", "Dover"),
    Florida("Florida", "Fla.", "FL", "Tallahassee"),
    Georgia("Georgia", "Ga.", "GA", "Atlanta"),
    Idaho("Idaho", "Idaho", "ID", "Boise"),
    Illinois("Illinois", "Ill.", "IL", "Springfield"),
    Indiana("Indiana", "Ind.", "IN", "Indianapolis"),
    Iowa("Iowa", "Iowa", "IA", "Des Moines"),
    Kansas("Kansas", "Kans.", "KS", "Topeka"),
    Kentucky("Kentucky", "Ky.", "KY", "Frankfort"),
    Louisiana("Louisiana", "La.", "LA", "Baton Rouge"),
    Maine("Maine", "Maine", "ME", "Augusta"),
    Maryland("Maryland", "Md.", "MD", "Annapolis"),
    Massachusetts("Massachusetts", "Mass.", "MA", "Boston"),
    Michigan("Michigan", "Mich.", "MI", "Lansing"),
    Minnesota("Minnesota", "Minn.", "MN", "St. Paul"),
    Mississippi("Mississippi", "Miss.", "MS", "Jackson"),
    Missouri("Missouri", "Mo.", "MO", "Jefferson City"),
    Montana("Montana", "Mont.", "MT", "Helena"),
    Nebraska("Nebraska", "Nebr.", "NE", "Lincoln"),
    Nevada("Nevada", "Nev.", "NV", "Carson City"),
    New_Hampshire("New Hampshire", "N.H.", "NH", "Concord"),
    New_Jersey("New Jersey", "N.J.", "NJ", "Trenton"),
    New_Mexico("New Mexico", "N.M.", "NM", "Santa Fe"),
    New_York("New York", "N.Y.", "NY", "Albany"),
    North_Carolina("North Carolina", "N.C.", "NC", "Raleigh"),
    North_Dakota("North Dakota", "N.D.", "ND", "Bismarck"),
    Ohio("Ohio", "Ohio", "OH", "Columbus"),
    Oklahoma("Oklahoma", "Okla.", "OK", "Oklahoma City"),
    Oregon("Oregon", "Ore.", "OR", "Salem"),
    Pennsylvania("Pennsylvania", "Pa.", "PA", "Harrisburg"),
    Rhode_Island("Rhode Island", "R.I.", "RI", "Providence"),
    South_Carolina("South Carolina", "S.C.", "SC", "Columbia"),
    South_Dakota("South Dakota", "S.D.", "SD", "Pierre"),
    Tennessee("Tennessee", "Tenn.", "TN", "Nashville"),
    Texas("Texas", "Tex.", "TX", "Austin"),
    Utah("Utah", "Utah", "UT", "Salt Lake City"),
    Vermont("Vermont", "Vt.", "VT", "Montpelier"),
    Virginia("Virginia", "Va.", "VA", "Richmond"),
    Washington("Washington", "Wash.", "WA", "Olympia"),
    West_Virginia("West Virginia", "W.Va.", "WV", "Charleston"),
    Wisconsin("Wisconsin", "Wis.", "WI", "Madison"),
    Wyoming("Wyoming", "Wyo.", "WY", "Cheyenne"),

    Alberta("Alberta", "Alberta", "AB", "Edmonton"),
    British_Columbia("British_Columbia", "BC", "BC", "Victoria"),
    Manitoba("Manitoba", "Manitoba", "MB", ""),
    New_Brunswick("New Brunswick", "New Brunswick", "NB", ""),
    Newfoundland_and_Labrador("Newfoundland and Labrador", "NL", "NL", ""),
    Northwest_Territories("Northwest Territories", "NT", "NT", ""),
    Nova_Scotia("Nova_Scotia", "NS", "NS", ""),
    Nunavut("Nunavut", "NU", "NU", ""),
    Ontario("Ontario", "ON", "ON", ""),
    Prince_Edward_Island("Prince Edward Island", "PE", "PE", ""),
    Quebec("Quebec", "QC", "QC", ""),
    Saskatchewan("Saskatchewan", "SK", "SK", ""),
    Yukon("Yukon", "YT", "YT", ""),


    ;

    /**
     * Display name from the first constructor argument, e.g. "New Hampshire" for New_Hampshire; it
     * can differ from the constant name, which uses underscores.
     */
    String name;
    /**
     * Holds the second constructor argument, the written abbreviation such as "Ala." or "Calif.",
     * not the two-letter code.
     */
    String stdAbbr;
    /**
     * Holds the third constructor argument, the two-letter code such as "AL". It is the only field
     * getStateCodeByAbbr compares, and the only final one.
     */
    final String abbr;
    String capital;

    /**
     * Arguments are stored by position, not by parameter name: the second (abbr) goes into stdAbbr
     * and the third (std_abbr) into abbr. For Alabama that gives stdAbbr "Ala." and abbr "AL".
     */
    StateCode(String name, String abbr, String std_abbr, String capital) {
        this.name = name;
        this.stdAbbr = abbr;
        this.abbr = std_abbr;
        this.capital = capital;
    }

    /**
     * Returns the first constant whose two-letter code matches, ignoring case, so "ny" and "NY"
     * both give New_York. An unknown code gives null, and so does a null code, because
     * equalsIgnoreCase(null) is false for every entry.
     */
    public static StateCode getStateCodeByAbbr(String abbr) {
        for (StateCode stateCode : values()) {
            if (stateCode.abbr.equalsIgnoreCase(abbr)) {
                return stateCode;
            }
        }
        return null;
    }
}
