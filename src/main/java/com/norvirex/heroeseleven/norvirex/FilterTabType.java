/*
 * Lists ten filter tab kinds as plain enum constants, with no data or behaviour attached.
 */
package com.norvirex.heroeseleven.norvirex;

public enum FilterTabType {

    TOURNAMENT, TEAMS, LOCATION, MATCH_TYPE, BALL_TYPE, INNINGS, YEARS, GROUND, OVERS, STATUS

}
