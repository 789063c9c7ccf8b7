/*
 * Contract for list items: id, name, avatar, note, selection state.
 */
package com.norvirex.heroeseleven.model;

public interface AdapterInterface {
    Object getId();

    String getName();

    String getAvatarPhoto();

    String getNote();

    Boolean isSelected();
}
