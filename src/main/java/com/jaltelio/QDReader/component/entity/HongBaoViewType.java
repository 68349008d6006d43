/*
 * Distinguishes three view kinds named SECTION, HEAD and CONTENT.
 */
package com.jaltelio.QDReader.component.entity;

public enum HongBaoViewType {
    SECTION, HEAD, CONTENT
}
