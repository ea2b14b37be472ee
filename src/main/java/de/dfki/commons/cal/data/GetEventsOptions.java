/*
 * An empty options type with no fields or behaviour.
 */
package de.dfki.commons.cal.data;

public class GetEventsOptions {
}
