// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What plugin.yml says. */
public class PluginDescriptionFile {

    private final Map<?, ?> yaml;

    public PluginDescriptionFile(Map<?, ?> yaml) { this.yaml = yaml; }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }

    /** author, then the authors list. */
    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (yaml.get("author") != null) authors.add(yaml.get("author").toString());
        if (yaml.get("authors") instanceof List<?> list) for (Object a : list) authors.add(String.valueOf(a));
        return authors;
    }
}
