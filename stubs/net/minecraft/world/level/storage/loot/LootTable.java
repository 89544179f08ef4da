// Stand-in for the host: LootTable, reduced to its kind (the mod only writes empty tables).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootTable {
    private final LootContextParamSet paramSet;

    private LootTable(LootContextParamSet paramSet) {
        this.paramSet = paramSet;
    }

    public static LootTable.Builder m_79147_() {
        return new Builder();
    }

    /**
     * Always writes an empty pools array, since this stub keeps only the param set; the game's
     * loot tables also hold pools and write them out.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (paramSet != null) json.addProperty("type", paramSet.name());
        json.add("pools", new JsonArray());
        return json;
    }

    public static class Builder {
        private LootContextParamSet paramSet;

        public LootTable.Builder m_79165_(LootContextParamSet paramSet) {
            this.paramSet = paramSet;
            return this;
        }

        public LootTable m_79167_() {
            return new LootTable(paramSet);
        }
    }
}
