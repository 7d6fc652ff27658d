package dev.rose.chestcaravan.clipboard;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

/**
 * A named set of item-matching rules.
 *
 * <p>Matching rules (OR-ed together within a filter): an item id
 * {@code minecraft:stick}, a tag {@code #c:ingots}, or {@code ~} followed by a
 * substring of the item id such as {@code ~stone}.
 */
public record Filter(String name, List<String> rules) {
    public static final Codec<Filter> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(Filter::name),
            Codec.STRING.listOf().fieldOf("rules").forGetter(Filter::rules)
    ).apply(i, Filter::new));

    /**
     * The rules are copied into a mutable ArrayList, so decoded or List.of inputs can be edited
     * later. Equality still compares elements.
     */
    public Filter(String name, List<String> rules) {
        this.name = name;
        this.rules = new ArrayList<>(rules);
    }

    /** True iff {@code stack} matches any rule. */
    public boolean matches(ItemStack stack) {
        for (String rule : rules) {
            // An empty rule list matches nothing.
            if (ruleMatches(rule, stack)) return true;
        }
        return false;
    }

    /** One rule against one stack, resolving item ids and tags via the registries. */
    private static boolean ruleMatches(String rule, ItemStack stack) {
        // Blank rules are skipped rather than treated as matching everything.
        if (rule == null || rule.isEmpty()) return false;
        char head = rule.charAt(0);

        if (head == '#') {
            // A malformed tag id makes the rule false instead of throwing.
            Identifier tagId = Identifier.tryParse(rule.substring(1));
            return tagId != null && stack.is(TagKey.create(Registries.ITEM, tagId));
        }

        Identifier stackId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (stackId == null) return false;
        // This is a substring test on the full id, namespace included. "~stone" matches both
        // minecraft:cobblestone and minecraft:redstone.
        if (head == '~') return stackId.toString().contains(rule.substring(1));
        // A rule with no namespace, such as "bone", parses into the minecraft namespace and must
        // equal the id exactly.
        Identifier wanted = Identifier.tryParse(rule);
        return wanted != null && wanted.equals(stackId);
    }
}
