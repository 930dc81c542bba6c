/*
 * Empty class with no fields that carries no data beyond its type.
 */
package com.sina.sinablog.models.event;

public class HomeProgramRefresh {
}
