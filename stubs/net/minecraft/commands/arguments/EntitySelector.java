// Stand-in for the host: EntitySelector, the entities @e, @a, @p, @s or a player name picks.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String selector;

    public EntitySelector(String selector) {
        this.selector = selector;
    }

    public List<? extends Entity> m_121160_(CommandSourceStack source) {
        // Only the source's level is searched; the game's @e and @a span all levels.
        List<Entity> all = new ArrayList<>();
        source.m_81372_().m_104735_().forEach(all::add);
        List<ServerPlayer> players = source.m_81372_().m_6907_();
        return switch (selector) {
            case "@e" -> all.stream().filter(Entity::m_6084_).toList();
            case "@a" -> players;
            case "@s" -> source.m_81373_() == null ? List.of() : List.of(source.m_81373_());
            case "@p" -> players.stream().min(Comparator.comparingDouble(p -> p.m_20238_(source.m_81371_()))).stream().toList();
            default -> players.stream().filter(p -> p.getScoreboardName().equals(selector)).toList();
        };
    }
}
