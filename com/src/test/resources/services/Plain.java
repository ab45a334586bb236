/*
 * Fixture class without @Resilient, rejected at class level.
 */
package com.example;

public class Plain {
}
