/*
 * Holds a titled group of character tags with total and user counts.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

public class BookRoleTag {
    public String Title;
    public int TotalCount;
    public int UserCount;
    public ArrayList<RoleTagItem> Items;
}
