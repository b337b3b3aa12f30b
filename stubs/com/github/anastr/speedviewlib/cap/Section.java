package com.github.anastr.speedviewlib.cap;

/**
 * Stand-in for the speedviewlib section: one coloured part of a gauge. The project only moves
 * sections between lists, so it needs no members.
 */
public class Section {
}
