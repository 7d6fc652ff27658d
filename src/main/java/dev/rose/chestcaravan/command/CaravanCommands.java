/*
 * Builds and registers one Brigadier command tree, rooted at "chestcaravan", through Fabric's
 * command registration callback. The tree has subcommands for the cut queue, paste mode, filters,
 * claims, admin tools and config reload. Most leaf nodes go through run. It resolves the issuing
 * player, so non-player sources fail. It then calls into CaravanActions, ClaimActions or
 * CaravanAdmin and pushes the player's refreshed state to their client. status and list read the
 * player's clipboard straight from ClipboardStorage and reply through feedback. reload reloads the
 * config and resends state to every online player.
 */
package dev.rose.chestcaravan.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.rose.chestcaravan.Messages;
import dev.rose.chestcaravan.claim.CaravanAdmin;
import dev.rose.chestcaravan.claim.Claim;
import dev.rose.chestcaravan.claim.ClaimActions;
import dev.rose.chestcaravan.claim.ClaimSuggestions;
import dev.rose.chestcaravan.clipboard.ClipboardStorage;
import dev.rose.chestcaravan.clipboard.CutEntry;
import dev.rose.chestcaravan.clipboard.PlayerClipboard;
import dev.rose.chestcaravan.config.CaravanConfig;
import dev.rose.chestcaravan.move.Gating;
import dev.rose.chestcaravan.move.PasteMode;
import dev.rose.chestcaravan.net.CaravanActions;
import dev.rose.chestcaravan.net.WireframePayload;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/** Brigadier commands: {@code /chestcaravan ...}. */
public final class CaravanCommands {
	/**
	 * Only static members are used, so instances are blocked.
	 */
	private CaravanCommands() {}

	public static void register() {
		// The callback runs whenever the server builds its command dispatcher, and each run calls
		// build() to make a fresh tree. The three callback arguments are ignored.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
			dispatcher.register(build()));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> build() {
		// The bare command and "status" both run status. The index, from and to arguments have a
		// minimum of 1, so Brigadier rejects 0 or negative values before any action runs. They are
		// one-based positions, matching the numbering printed by list. Only "reload" and the admin
		// subtree carry a permission requirement; every other subcommand is open to any player.
		return Commands.literal("chestcaravan")
			.executes(CaravanCommands::status)
			.then(Commands.literal("status").executes(CaravanCommands::status))
			.then(Commands.literal("list").executes(CaravanCommands::list))
			.then(Commands.literal("clear").executes(c -> run(c, p -> CaravanActions.queueClear(p))))
			.then(Commands.literal("next")
				.then(Commands.argument("index", IntegerArgumentType.integer(1))
					.executes(c -> run(c, p -> CaravanActions.queueToFront(p,
						IntegerArgumentType.getInteger(c, "index"))))))
			.then(Commands.literal("remove")
				.then(Commands.argument("index", IntegerArgumentType.integer(1))
					.executes(c -> run(c, p -> CaravanActions.queueRemove(p,
						IntegerArgumentType.getInteger(c, "index"))))))
			.then(Commands.literal("order")
				.then(Commands.argument("from", IntegerArgumentType.integer(1))
					.then(Commands.argument("to", IntegerArgumentType.integer(1))
						.executes(c -> run(c, p -> CaravanActions.queueOrder(p,
							IntegerArgumentType.getInteger(c, "from"),
							IntegerArgumentType.getInteger(c, "to")))))))
			.then(buildMode())
			.then(buildFilter())
			.then(buildClaim())
			.then(buildAdmin())
			.then(Commands.literal("reload")
				.requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
				.executes(CaravanCommands::reload));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildMode() {
		// With no argument the current mode is shown. Each literal maps to one PasteMode constant,
		// for example "existing" to EXISTING_ONLY.
		return Commands.literal("mode")
			.executes(c -> run(c, CaravanActions::showMode))
			.then(Commands.literal("normal").executes(c -> run(c, p -> CaravanActions.setMode(p, PasteMode.NORMAL))))
			.then(Commands.literal("existing").executes(c -> run(c, p -> CaravanActions.setMode(p, PasteMode.EXISTING_ONLY))))
			.then(Commands.literal("filter").executes(c -> run(c, p -> CaravanActions.setMode(p, PasteMode.FILTER))));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildFilter() {
		// The bare "filter" and "filter list" do the same thing. The name arguments use word(),
		// which accepts a single unquoted token. The rule argument uses greedyString(), which
		// consumes the rest of the input, spaces included, so it must stay the last argument on
		// its branch.
		return Commands.literal("filter")
			.executes(c -> run(c, CaravanActions::listFilters))
			.then(Commands.literal("list").executes(c -> run(c, CaravanActions::listFilters)))
			.then(Commands.literal("reset").executes(c -> run(c, CaravanActions::filterReset)))
			.then(Commands.literal("fromall")
				.then(Commands.literal("on").executes(c -> run(c, p -> CaravanActions.setFilterFromAll(p, true))))
				.then(Commands.literal("off").executes(c -> run(c, p -> CaravanActions.setFilterFromAll(p, false)))))
			.then(Commands.literal("use")
				.then(Commands.argument("name", StringArgumentType.word())
					.executes(c -> run(c, p -> CaravanActions.filterUse(p,
						StringArgumentType.getString(c, "name"))))))
			.then(Commands.literal("show")
				.then(Commands.argument("name", StringArgumentType.word())
					.executes(c -> run(c, p -> CaravanActions.showFilter(p,
						StringArgumentType.getString(c, "name"))))))
			.then(Commands.literal("create")
				.then(Commands.argument("name", StringArgumentType.word())
					.executes(c -> run(c, p -> CaravanActions.filterCreate(p,
						StringArgumentType.getString(c, "name"))))))
			.then(Commands.literal("delete")
				.then(Commands.argument("name", StringArgumentType.word())
					.executes(c -> run(c, p -> CaravanActions.filterDelete(p,
						StringArgumentType.getString(c, "name"))))))
			.then(Commands.literal("addrule")
				.then(Commands.argument("name", StringArgumentType.word())
					.then(Commands.argument("rule", StringArgumentType.greedyString())
						.executes(c -> run(c, p -> CaravanActions.filterAddRule(p,
							StringArgumentType.getString(c, "name"),
							StringArgumentType.getString(c, "rule")))))))
			.then(Commands.literal("delrule")
				.then(Commands.argument("name", StringArgumentType.word())
					.then(Commands.argument("rule", StringArgumentType.greedyString())
						.executes(c -> run(c, p -> CaravanActions.filterDelRule(p,
							StringArgumentType.getString(c, "name"),
							StringArgumentType.getString(c, "rule")))))));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildClaim() {
		// The bare "claim" and "claim info" both run ClaimActions.info. For trust and untrust the
		// claim argument is optional; when it is omitted, null is passed as the claim name. Radius
		// arguments have a minimum of 1, while center x and z accept any integer, negative ones
		// included.
		return Commands.literal("claim")
			.executes(c -> run(c, ClaimActions::info))
			.then(Commands.literal("list").executes(c -> run(c, ClaimActions::list)))
			.then(Commands.literal("info").executes(c -> run(c, ClaimActions::info)))
			.then(Commands.literal("create")
				.then(Commands.argument("name", StringArgumentType.word())
					.then(Commands.argument("radius", IntegerArgumentType.integer(1))
						.executes(c -> run(c, p -> ClaimActions.create(p, StringArgumentType.getString(c, "name"), IntegerArgumentType.getInteger(c, "radius")))))))
			.then(Commands.literal("delete")
				.then(Commands.argument("name", StringArgumentType.word())
					.executes(c -> run(c, p -> ClaimActions.delete(p, StringArgumentType.getString(c, "name"))))))
			.then(Commands.literal("trust")
				.then(Commands.argument("player", StringArgumentType.word()).suggests(ClaimSuggestions.TRUST)
					.executes(c -> run(c, p -> ClaimActions.trust(p, StringArgumentType.getString(c, "player"), null)))
					.then(Commands.argument("claim", StringArgumentType.word())
						.executes(c -> run(c, p -> ClaimActions.trust(p, StringArgumentType.getString(c, "player"), StringArgumentType.getString(c, "claim")))))))
			.then(Commands.literal("untrust")
				.then(Commands.argument("player", StringArgumentType.word()).suggests(ClaimSuggestions.UNTRUST)
					.executes(c -> run(c, p -> ClaimActions.untrust(p, StringArgumentType.getString(c, "player"), null)))
					.then(Commands.argument("claim", StringArgumentType.word())
						.executes(c -> run(c, p -> ClaimActions.untrust(p, StringArgumentType.getString(c, "player"), StringArgumentType.getString(c, "claim")))))))
			.then(Commands.literal("public")
				.then(Commands.argument("name", StringArgumentType.word())
					.then(Commands.literal("on").executes(c -> run(c, p -> ClaimActions.setPublic(p, StringArgumentType.getString(c, "name"), true))))
					.then(Commands.literal("off").executes(c -> run(c, p -> ClaimActions.setPublic(p, StringArgumentType.getString(c, "name"), false))))))
			.then(Commands.literal("radius")
				.then(Commands.argument("name", StringArgumentType.word())
					.then(Commands.argument("radius", IntegerArgumentType.integer(1))
						.executes(c -> run(c, p -> ClaimActions.setRadius(p, StringArgumentType.getString(c, "name"), IntegerArgumentType.getInteger(c, "radius")))))))
			.then(Commands.literal("center")
				.then(Commands.argument("name", StringArgumentType.word())
					.then(Commands.argument("x", IntegerArgumentType.integer())
						.then(Commands.argument("z", IntegerArgumentType.integer())
							.executes(c -> run(c, p -> ClaimActions.setCenter(p, StringArgumentType.getString(c, "name"), IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "z"))))))))
			.then(Commands.literal("shape")
				.then(Commands.argument("name", StringArgumentType.word())
					.then(Commands.literal("square").executes(c -> run(c, p -> ClaimActions.setShape(p, StringArgumentType.getString(c, "name"), Claim.Shape.SQUARE))))
					.then(Commands.literal("circle").executes(c -> run(c, p -> ClaimActions.setShape(p, StringArgumentType.getString(c, "name"), Claim.Shape.CIRCLE))))))
			.then(Commands.literal("view")
				.then(Commands.argument("name", StringArgumentType.word())
					.executes(c -> run(c, p -> {
						// The wireframe payload is sent only when the client has announced support
						// for this payload type, so clients without it get nothing from this node.
						// run still sends them the usual state update afterwards.
						if (ServerPlayNetworking.canSend(p, WireframePayload.TYPE)) {
							ServerPlayNetworking.send(p, new WireframePayload(StringArgumentType.getString(c, "name")));
						}
					}))));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildAdmin() {
		// Brigadier evaluates this requirement per source, so the console (no player) and players
		// who are not admins cannot see or run any admin node. A bare "history" uses radius 64 and
		// no centre. "history <radius>" also passes null for x and z, and only "history <radius>
		// <x> <z>" supplies an explicit centre.
		return Commands.literal("admin")
			.requires(src -> src.getPlayer() != null && CaravanAdmin.isAdmin(src.getPlayer()))
			.then(Commands.literal("players").executes(c -> runAdmin(c, CaravanAdmin::cmdPlayers)))
			.then(Commands.literal("player")
				.then(Commands.argument("name", StringArgumentType.word())
					.executes(c -> runAdmin(c, a -> CaravanAdmin.cmdPlayer(a, StringArgumentType.getString(c, "name"))))))
			.then(Commands.literal("claims").executes(c -> runAdmin(c, CaravanAdmin::cmdClaims)))
			.then(Commands.literal("bypass")
				.then(Commands.literal("on").executes(c -> runAdmin(c, a -> CaravanAdmin.cmdBypass(a, true))))
				.then(Commands.literal("off").executes(c -> runAdmin(c, a -> CaravanAdmin.cmdBypass(a, false)))))
			.then(Commands.literal("history")
				.executes(c -> runAdmin(c, a -> CaravanAdmin.cmdHistory(a, 64, null, null)))
				.then(Commands.literal("player")
					.then(Commands.argument("name", StringArgumentType.word())
						.executes(c -> runAdmin(c, a -> CaravanAdmin.cmdHistoryPlayer(a,
							StringArgumentType.getString(c, "name"))))))
				.then(Commands.argument("radius", IntegerArgumentType.integer(1))
					.executes(c -> runAdmin(c, a -> CaravanAdmin.cmdHistory(a,
						IntegerArgumentType.getInteger(c, "radius"), null, null)))
					.then(Commands.argument("x", IntegerArgumentType.integer())
						.then(Commands.argument("z", IntegerArgumentType.integer())
							.executes(c -> runAdmin(c, a -> CaravanAdmin.cmdHistory(a,
								IntegerArgumentType.getInteger(c, "radius"),
								IntegerArgumentType.getInteger(c, "x"),
								IntegerArgumentType.getInteger(c, "z"))))))));
	}

	/** Runs an action for the player issuing the command and then sends them their updated state. */
	private static int run(CommandContext<CommandSourceStack> ctx, PlayerAction action)
		throws CommandSyntaxException {
		// getPlayerOrException throws CommandSyntaxException for a source that is not a player,
		// such as the console. In that case the action never runs and Brigadier reports the error
		// to the sender.
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		action.run(player);
		// The state is sent after every action that returns normally, whatever the action did.
		CaravanActions.sendState(player);
		// Always reports a success count of 1, whatever the action did.
		return 1;
	}

	/**
	 * Single-method interface, so method references such as CaravanActions::showMode and lambdas
	 * over the player fit it directly.
	 */
	private interface PlayerAction { void run(ServerPlayer player); }

	/**
	 * Behaves exactly like run. The admin check is enforced by the requires clause on the admin
	 * node, not here.
	 */
	private static int runAdmin(CommandContext<CommandSourceStack> ctx, PlayerAction action)
		throws CommandSyntaxException {
		return run(ctx, action);
	}

	private static int status(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		var src = ctx.getSource();
		ServerPlayer player = src.getPlayerOrException();
		// Storage is looked up per server, and the clipboard within it per player UUID.
		PlayerClipboard clip = ClipboardStorage.get(player.level().getServer()).clipboard(player.getUUID());
		CaravanConfig cfg = CaravanConfig.get();
		// For example, 3 queued entries with a cap of 9 prints "Queue: 3/9". The effective portage
		// level is shown as a Roman numeral through Gating.roman.
		feedback(src, "Queue: " + clip.queue().size() + "/" + Gating.cap(player)
			+ "  Mode: " + clip.mode().display()
			+ "  Portage: " + Gating.roman(Gating.effectiveLevel(player)), ChatFormatting.AQUA);
		// Echoes the currently loaded config values, so an operator can check what a reload
		// actually applied.
		feedback(src, "requireEnchant=" + cfg.requireEnchant
			+ ", maxChests=" + cfg.maxChests
			+ ", removeSourceChest=" + cfg.removeSourceChest
			+ ", returnChestItem=" + cfg.returnChestItem
			+ ", useDevNames=" + cfg.useDevNames, ChatFormatting.GRAY);
		// Returns the queue size as the command result, giving 0 for an empty queue, rather than a
		// fixed success count.
		return clip.queue().size();
	}

	private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		var src = ctx.getSource();
		ServerPlayer player = src.getPlayerOrException();
		List<CutEntry> queue = ClipboardStorage.get(player.level().getServer())
			.clipboard(player.getUUID()).queue();
		// An empty queue returns 0 and prints only a hint, without a header line.
		if (queue.isEmpty()) {
			feedback(src, "Nothing cut yet.", ChatFormatting.GRAY);
			return 0;
		}
		feedback(src, "Cut queue (" + queue.size() + "):", ChatFormatting.AQUA);
		// Numbering starts at 1 (i + 1), matching the minimum of 1 on the index arguments of next,
		// remove and order. For example, the first entry prints as "1.".
		for (int i = 0; i < queue.size(); i++) {
			feedback(src, "  " + (i + 1) + ". "
				+ CaravanActions.describeEntry(player.level().getServer(), queue.get(i)), ChatFormatting.GRAY);
		}
		return queue.size();
	}

	private static int reload(CommandContext<CommandSourceStack> ctx) {
		// The config is loaded before the loop, so any state derived from it is sent from the
		// reloaded values.
		CaravanConfig.load();
		// Every online player is refreshed, not only the sender, because the config applies to all
		// of them.
		for (ServerPlayer online : ctx.getSource().getServer().getPlayerList().getPlayers()) {
			CaravanActions.sendState(online);
		}
		feedback(ctx.getSource(), "Config reloaded. (Enchant display name + enchanting-table support "
			+ "for the new item need a full server/game restart — everything else is live now.)", ChatFormatting.GREEN);
		return 1;
	}

	private static void feedback(CommandSourceStack src, String text, ChatFormatting color) {
		Component line = Messages.line(text, color);
		// The second argument, false, keeps the message from being broadcast to other operators,
		// so only the source sees it. The supplier returns the component built once above.
		src.sendSuccess(() -> line, false);
	}
}
