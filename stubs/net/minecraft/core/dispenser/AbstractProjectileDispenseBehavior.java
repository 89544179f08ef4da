// Stand-in for the host: AbstractProjectileDispenseBehavior, shoots the item's projectile out of the dispenser's face.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractProjectileDispenseBehavior implements DispenseItemBehavior {
    @Override
    public ItemStack m_6115_(BlockSource source, ItemStack stack) {
        Level level = source.m_7727_();
        Direction facing = source.facing();
        Position pos = new Vec3(source.m_7961_().m_123341_() + 0.5 + 0.7 * facing.m_122429_(),
                source.m_7961_().m_123342_() + 0.5 + 0.7 * facing.m_122430_(),
                source.m_7961_().m_123343_() + 0.5 + 0.7 * facing.m_122431_());
        Projectile projectile = m_6895_(level, pos, stack);
        projectile.m_6034_(pos.m_7096_(), pos.m_7098_(), pos.m_7094_());
        // Power 1.1 and spread 6.0 are fixed here, while the game reads them from getPower and
        // getUncertainty, which subclasses can override.
        projectile.m_6686_(facing.m_122429_(), facing.m_122430_() + 0.1F, facing.m_122431_(), 1.1F, 6.0F);
        level.m_7967_(projectile);
        stack.m_41774_(1);
        return stack;
    }

    protected abstract Projectile m_6895_(Level level, Position pos, ItemStack stack);
}
