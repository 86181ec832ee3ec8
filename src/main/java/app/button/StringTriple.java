/*
 * Holds three public string fields, each starting as an empty string.
 */
package app.button;

public final class StringTriple {
    public String first  = "";
    public String second = "";
    public String third  = "";
}
