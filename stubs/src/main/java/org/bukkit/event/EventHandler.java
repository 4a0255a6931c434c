// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    EventPriority priority() default EventPriority.NORMAL;
    /** Skips the handler for an event that is already cancelled. */
    boolean ignoreCancelled() default false;
}
