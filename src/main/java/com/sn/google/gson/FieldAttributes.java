package com.sn.google.gson;

/**
 * Describes a field to an ExclusionStrategy.
 */
public final class FieldAttributes {
}
