/*
 * Plain data holder: four public mutable fields, no behavior.
 */
package vn.privaza.lichviet.model;

public class EventDetail {
    public int code;
    public String name;
    public String url;
    public String description;
}
