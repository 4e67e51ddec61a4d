package com.jalvidor.base.base;

/**
 * Root of the server entities.
 */
public class BaseEntity {
}
