/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package app.push.core;

public class PushPlaceholder {

}
