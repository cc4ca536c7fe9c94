// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The packs on offer and those selected. */
public class PackRepository {
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final Set<String> selected = new LinkedHashSet<>();

    public void addPack(Pack pack) { available.put(pack.getId(), pack); }

    public Collection<String> getAvailableIds() { return List.copyOf(available.keySet()); }
    public Collection<String> getSelectedIds() { return List.copyOf(selected); }

    /** Unknown ids are dropped, as the game drops packs that are no longer offered. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : ids) if (available.containsKey(id)) selected.add(id);
    }

    public Collection<Pack> getSelectedPacks() { return selected.stream().map(available::get).toList(); }
}
