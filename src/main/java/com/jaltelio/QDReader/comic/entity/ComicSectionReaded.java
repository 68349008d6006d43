package com.jaltelio.QDReader.comic.entity;

/**
 * Read data of one section inside a ComicReadProgress; the progress keeps its stored byte form in
 * sectionReadeds.
 */
public class ComicSectionReaded {
}
