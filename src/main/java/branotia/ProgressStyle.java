/*
 * Enum of progress styles; DEFAULT is its only constant.
 */
package branotia;

public enum ProgressStyle {
    DEFAULT
}
