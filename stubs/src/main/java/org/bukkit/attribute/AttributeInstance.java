// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.attribute;

public class AttributeInstance {

    private final double value;

    public AttributeInstance(double value) { this.value = value; }

    public double getValue() { return value; }
}
