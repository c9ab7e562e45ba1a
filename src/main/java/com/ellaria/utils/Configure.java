/*
 * Empty class with no fields or methods, so it holds no configuration.
 */
package com.ellaria.utils;

public class Configure {
}
