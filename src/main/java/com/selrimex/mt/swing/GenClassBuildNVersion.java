/*
 * Supplies fixed version, build and checksum strings through the LabelProvider getters;
 * Constants.loadBuildInfo creates it by reflection and reads getId as build, getTooltip as
 * checksum and getDisplayName as version.
 */
package com.selrimex.mt.swing;

import unnamed.LabelProvider;

/**
 * this is the generated class containing build ids and version
 */
public class GenClassBuildNVersion implements LabelProvider {
 
  /**
   * The trailing space is harmless, since loadBuildInfo trims each value before storing it.
   */
  private final String version = "1.9.0 ";
  private final String build = "1022";
  private final String checksum = "U0kjuoBk35BxX9POXX2h/2ALB/tChpy3m718M0RIiRV/rdfSm6w8y6ygvFgmAkxQukQnzM92/qUmhsXHGanMTEwQ/HXtaLS7C2pyiP8EESU4cKOHsMUQQN5pgoIV1BqB3InX55++FDD4BXIOgrOWeQc0yl8EdEw5f1cK7YzI4Xg=";
  private final boolean debugBuild = false;

  @Override
  public final String getId() {
    return build;
  }

  @Override
  public final String getTooltip() {
    return checksum;
  }

  @Override  
  public final String getDisplayName() {
    return version;
  } 
}
