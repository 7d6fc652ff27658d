package dev.rose.chestcaravan.client;

import dev.rose.chestcaravan.move.PasteMode;
import dev.rose.chestcaravan.net.CaravanActionPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The caravan panel: a split screen — left = the loaded-chest queue plus
 * your own inventory; right = filters (list / full-page editor), claims or
 * admin tools. Sizes scale with the window; the lists are scrollable.
 */
public class CaravanScreen extends Screen {
    // Fixed pixel sizes of the layout's building blocks.
    private static final int PAD = 6, GAP = 6, ROW = 20, HEADER = 16;
    private static final int SLOT = 18, BAR = 8, GRAND_TOTAL = 14, CLAIMROW = 30;

    @FunctionalInterface
    private interface ClickAction {
        void run();
    }

    /**
     * Hit rectangles are half-open: x ≤ mx < x+w and y ≤ my < y+h. A zero-size Rect never contains
     * a point.
     */
    private record Hit(int x, int y, int w, int h, ClickAction action) {
        boolean has(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private record DragSource(int x, int y, int w, int h, ItemStack stack, boolean picker) {
        boolean has(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private record DropTarget(int x, int y, int w, int h, String filter) {
        boolean has(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private record Rect(int x, int y, int w, int h) {
        boolean has(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private enum RightTab { FILTERS, CLAIMS, ADMIN }

    private CaravanTheme theme = CaravanTheme.NORMAL;
    private int frameX, frameY, frameW, frameH;
    private int leftX, rightX, leftW, rightW, panelTop, panelH;
    private int rightInnerX, rightInnerW;
    private int cell = SLOT;
    /** Item draw scale (1 or 2) — 2× the 16px sprite when the cell is big. */
    private int spriteScale = 1;

    private RightTab rightTab = RightTab.FILTERS;
    private boolean editingOpen = false;
    /**
     * Set while drawing and read by input: it decides where picker clicks, wheel events and bars
     * go.
     */
    private boolean showingEdit; // computed in extractRenderState

    private String editing = "";
    private final Set<Integer> expanded = new HashSet<>();
    private String selectedClaim = ""; // selected claim, by name (stable)

    /** Whether the editor's match list is expanded into a scrollable grid.
     *  Static so the user's choice survives closing and reopening. */
    private static boolean matchExpanded = false;
    /** Admin history: expanded rows (CaravanClientState.adminRows indices). */
    private final Set<Integer> expandedAdmin = new HashSet<>();
    /** Which payload the cached rows belong to; a new one resets expansion. */
    private String lastAdminView = "";

    /** The history row whose items are open on the full-panel items view,
     *  or {@code -1}. View-only: expanded log lines stay as they are. */
    private int selectedAdminIndex = -1;

    /** Items-view mode for a row carrying a logged slot layout: totals list
     *  (default) or the slot grid. View-only, kept across rows. */
    private boolean entryLayoutView = false;

    /** Admin history filter: near-me mode sends the radius with the query. */
    private boolean historyNearMe = false;

    private EditBox search, advanced, trustBox, claimNameBox, claimRadiusBox;
    private EditBox editRadiusBox, editXBox, editZBox;
    private EditBox historyPlayerBox, historyRadiusBox;
    private final ItemPicker picker = new ItemPicker();

    private final CaravanScrollbar queueBar = new CaravanScrollbar();
    private final CaravanScrollbar filterBar = new CaravanScrollbar();
    private final CaravanScrollbar ruleBar = new CaravanScrollbar();
    private final CaravanScrollbar pickerBar = new CaravanScrollbar();
    private final CaravanScrollbar matchBar = new CaravanScrollbar();
    private final CaravanScrollbar claimBar = new CaravanScrollbar();
    private final CaravanScrollbar adminBar = new CaravanScrollbar();
    /** The items-view panel's own scrollbar — shared by both its modes, but
     *  local to that view so it never fights the left-list bar the panel
     *  replaces. */
    private final CaravanScrollbar entryItemsBar = new CaravanScrollbar();

    /**
     * All view regions start empty, so no wheel or click lands before the first frame sets them.
     */
    private Rect queueView = new Rect(0, 0, 0, 0);
    private Rect filterView = new Rect(0, 0, 0, 0);
    private Rect ruleView = new Rect(0, 0, 0, 0);
    private Rect pickerView = new Rect(0, 0, 0, 0);
    private Rect matchView = new Rect(0, 0, 0, 0);
    private Rect claimView = new Rect(0, 0, 0, 0);
    private Rect adminView = new Rect(0, 0, 0, 0);
    /** The items-view panel area (modes share it). */
    private Rect entryItemsView = new Rect(0, 0, 0, 0);

    private final List<Hit> hits = new ArrayList<>();
    private final List<DragSource> sources = new ArrayList<>();
    private final List<DropTarget> drops = new ArrayList<>();

    /** A clickable trust-name suggestion row. */
    private record Suggest(int x, int y, int w, int h, UUID id, String name) {
        boolean has(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private final List<Suggest> trustSuggests = new ArrayList<>();
    private final List<CaravanClientState.TrustedEntry> trustCandidates = new ArrayList<>();
    private boolean trustSuggestActive;
    private int trustAnchorX, trustAnchorY, trustAnchorW;
    /** The EditBox the suggestion dropdown is pinned to (shared with the
     *  history player filter). */
    private EditBox suggestTarget;

    /**
     * Drag state: a press on a source arms pendingStack, and movement past the threshold turns it
     * into dragStack.
     */
    private ItemStack pendingStack = ItemStack.EMPTY; // mouse down, not yet dragging
    private boolean pendingPicker;
    private double pressX, pressY;
    private boolean dragging;
    private ItemStack dragStack = ItemStack.EMPTY;

    public CaravanScreen() {
        super(Component.literal("Chest Caravan"));
    }

    /** A wire update arrived — re-pick defaults (the chosen filter/claim may
     *  have been deleted) without rebuilding untouched controls. */
    public void onStateUpdated() {
        // Close the editor if its filter vanished, then fall back to the active filter or the
        // first one. If nothing is left, editing becomes "".
        if (editingOpen && find(editing) == null) editingOpen = false;
        if (editing.isEmpty() || find(editing) == null) editing = activeOrFirst();
        if (!selectedClaim.isEmpty() && selectedClaimView() == null) selectedClaim = "";
        // The view and title are combined into one key, so a new admin payload resets the
        // expansion, the selection and both scroll positions. A refresh with the same view and
        // title keeps them.
        String adminKey = CaravanClientState.adminView + "|" + CaravanClientState.adminTitle;
        if (!adminKey.equals(lastAdminView)) {
            lastAdminView = adminKey;
            expandedAdmin.clear();
            selectedAdminIndex = -1; // the row it pointed at is gone
            entryItemsBar.reset();
            adminBar.reset();
        }
    }

    @Override
    protected void init() {
        layout();
        picker.ensureInitialised();

        // Keep any in-progress text when the controls are rebuilt.
        String keepSearch = search == null ? "" : search.getValue();
        String keepAdvanced = advanced == null ? "" : advanced.getValue();
        String keepTrust = trustBox == null ? "" : trustBox.getValue();
        String keepName = claimNameBox == null ? "" : claimNameBox.getValue();
        String keepRadius = claimRadiusBox == null ? "16" : claimRadiusBox.getValue();

        search = editBox(rightInnerX, rightInnerW, 64, "Search items...", keepSearch);
        search.setResponder(picker::setQuery);
        addWidget(search);

        int addAdvancedW = 46;
        advanced = editBox(rightInnerX, rightInnerW - addAdvancedW - 6, 128,
                "~text, #ns:tag, or item id", keepAdvanced);
        addWidget(advanced);

        int createBtn = 58, radiusW = 44, nameW = Math.max(40, rightInnerW - createBtn - radiusW - 12);
        claimNameBox = editBox(rightInnerX, nameW, 32, "claim name", keepName);
        addWidget(claimNameBox);
        claimRadiusBox = editBox(rightInnerX, radiusW, 4, "r", keepRadius.isEmpty() ? "16" : keepRadius);
        addWidget(claimRadiusBox);

        int trustBtn = 54, trustW = Math.max(40, rightInnerW - trustBtn - 6 - 8);
        trustBox = editBox(rightInnerX, trustW, 32, "player name", keepTrust);
        addWidget(trustBox);

        // Claim detail: manual resize + recentre.
        editRadiusBox = editBox(rightInnerX, 40, 4, "r", editRadiusBox == null ? "" : editRadiusBox.getValue());
        addWidget(editRadiusBox);
        editXBox = editBox(rightInnerX, 52, 8, "x", editXBox == null ? "" : editXBox.getValue());
        addWidget(editXBox);
        editZBox = editBox(rightInnerX, 52, 8, "z", editZBox == null ? "" : editZBox.getValue());
        addWidget(editZBox);

        // Admin history filter: optional player name + radius.
        historyPlayerBox = editBox(rightInnerX, 80, 32, "player",
                historyPlayerBox == null ? "" : historyPlayerBox.getValue());
        addWidget(historyPlayerBox);
        historyRadiusBox = editBox(rightInnerX, 30, 5, "r",
                historyRadiusBox == null ? "" : historyRadiusBox.getValue());
        addWidget(historyRadiusBox);

        if (editing.isEmpty()) editing = activeOrFirst();
    }

    private EditBox editBox(int x, int w, int maxLen, String hint, String value) {
        // y is 0 here. Every box is placed by positionBox or setY before it is drawn.
        EditBox box = new EditBox(font, x, 0, w, 16, Component.literal(hint));
        box.setMaxLength(maxLen);
        box.setHint(Component.literal(hint));
        box.setTextColor(0xFFE0E0E0);
        box.setTextColorUneditable(0xFFE0E0E0);
        box.setValue(value);
        return box;
    }

    /** The frame is a percentage of the screen (so the entire UI scales with
     *  the window); each element inside is a fixed pixel size. The left panel
     *  takes a fixed share of the usable width. */
    private void layout() {
        // The frame is 90% of the width and 88% of the height, floored at 360×220, but always kept
        // 6px inside the screen. For example, width 854 gives min(842, 769) = 769. Width 300 gives
        // min(288, 360) = 288, so on a tiny window it shrinks below the floor.
        frameW = Math.min(width - 12, Math.max(360, Math.round(width * 0.90f)));
        frameH = Math.min(height - 12, Math.max(220, Math.round(height * 0.88f)));
        frameX = (width - frameW) / 2;
        frameY = (height - frameH) / 2;

        int usable = frameW - GAP;
        // The left panel gets 56.6% of the usable width, floored at 180px. For example, frameW 769
        // gives usable 763, leftW 431 and rightW 332.
        leftW = Math.max(180, usable * 566 / 1000);
        rightW = usable - leftW;
        leftX = frameX;
        rightX = frameX + leftW + GAP;
        // The 28px above the panels hold the tab row (at frameY+2) and the status line (at
        // frameY+20).
        panelTop = frameY + PAD + 28;
        panelH = frameY + frameH - panelTop;

        rightInnerX = rightX + PAD - 1;
        rightInnerW = rightW - 2 * PAD + 2;
    }

    /** The item cell: the chosen gui scale factor times the standard 18px,
     *  or in AUTO a size fitted to the left panel, capped at 36px. */
    private void computeCell() {
        float f = ClientSettings.guiScale().factor();
        // A factor of zero or less means AUTO. The cell is then fitted so nine columns fill the
        // queue view.
        if (f <= 0.0f) {
            // AUTO: fill the live panel width — recomputed every frame, so
            // 9 columns × cell span the scroll view.
            int viewW = leftW - 2 * PAD + 2 - BAR - 2;
            int fit = Math.max(1, viewW) / 9;
            cell = Math.max(SLOT, Math.min(fit, 36));
        } else {
            // A fixed factor scales the 18px slot. For example, 1.5 gives 27.
            cell = Math.round(SLOT * f);
        }
        // Must stay in step with drawItemInCell. A scale-2 sprite is 32px, so it only fits cells
        // of at least 32.
        spriteScale = cell >= 32 ? 2 : 1; // 32/36px cells get the crisp 2× sprite
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        theme = CaravanTheme.of(ClientSettings.style());
        layout();
        computeCell();
        // The hit, drag-source and drop lists are rebuilt on every frame while drawing. Input
        // handlers therefore act on the layout of the last frame drawn.
        hits.clear();
        sources.clear();
        drops.clear();
        // Cleared before any panel is drawn. Only a focused box drawn this frame can re-arm the
        // dropdown.
        trustSuggestActive = false; // redrawn below if the trust box has candidates
        // All boxes are hidden and deactivated first. Each panel re-shows only the boxes it places
        // (see positionBox), so a box from another tab can't take keys or clicks.
        hideBoxes();

        g.fill(0, 0, width, height, theme.dim());

        drawTitle(g, mouseX, mouseY);
        // With a history entry selected, the queue/inventory panel is swapped
        // for that entry's items.
        if (entryItemsActive()) {
            queueView = new Rect(0, 0, 0, 0); // no queue scroll zone underneath
            drawEntryItemsPanel(g, mouseX, mouseY);
        } else {
            entryItemsView = new Rect(0, 0, 0, 0);
            drawLeftPanel(g, mouseX, mouseY);
        }
        // The Admin tab shows the admin panel only while the client is
        // flagged as admin.
        if (rightTab == RightTab.ADMIN && CaravanClientState.isAdmin) {
            showingEdit = false;
            drawAdminPanel(g, mouseX, mouseY);
        } else if (rightTab == RightTab.CLAIMS || (rightTab == RightTab.ADMIN && !CaravanClientState.isAdmin)) {
            // The Claims view also covers an Admin tab whose admin rights are
            // gone; re-routing here resets rightTab without waiting for a
            // tab switch.
            showingEdit = false;
            if (rightTab == RightTab.ADMIN) rightTab = RightTab.CLAIMS;
            drawClaimsPanel(g, mouseX, mouseY);
        } else {
            showingEdit = editingOpen && find(editing) != null;
            if (showingEdit) drawEditPanel(g, mouseX, mouseY);
            else drawListPanel(g, mouseX, mouseY);
        }

        if (!dragging) {
            for (DragSource s : sources) if (s.has(mouseX, mouseY)) {
                g.setTooltipForNextFrame(font, s.stack(), mouseX, mouseY);
                break;
            }
        }
        drawDragGhost(g, mouseX, mouseY);
        drawTrustSuggestions(g, mouseX, mouseY);
    }

    private void hideBoxes() {
        for (EditBox box : new EditBox[]{search, advanced, trustBox, claimNameBox, claimRadiusBox,
                editRadiusBox, editXBox, editZBox, historyPlayerBox, historyRadiusBox}) {
            if (box != null) {
                box.visible = false;
                box.active = false;
            }
        }
    }

    /* ---- top bar: tabs, queue meter, scale-up + style ---------------- */

    private void drawTitle(GuiGraphicsExtractor g, int mx, int my) {
        int tabW = 52;
        int tabCount = CaravanClientState.isAdmin ? 3 : 2;
        // Where the tab cluster ends (+3 gap each): the title must not draw
        // inside the tabs, including the Admin tab when it is shown.
        int tabsRight = frameX + tabCount * (tabW + 3);
        tab(g, frameX, frameY + 2, tabW, "Filters", rightTab == RightTab.FILTERS, mx, my,
                () -> switchTab(RightTab.FILTERS));
        tab(g, frameX + tabW + 3, frameY + 2, tabW, "Claims", rightTab == RightTab.CLAIMS, mx, my,
                () -> switchTab(RightTab.CLAIMS));
        if (CaravanClientState.isAdmin) {
            tab(g, frameX + 2 * (tabW + 3), frameY + 2, tabW, "Admin",
                    rightTab == RightTab.ADMIN, mx, my, () -> switchTab(RightTab.ADMIN));
        }

        // Right-side buttons are fixed: Style, then Scale. They always fit.
        int bw = 84;
        int styleX = frameX + frameW - bw;
        button(g, styleX, frameY + 2, bw, 16, "Style: " + ClientSettings.style().display(),
                theme.btnText(), mx, my, ClientSettings::cycleStyle);
        int sbw = 74;
        int buttonsLeft = styleX - sbw - 4;
        button(g, buttonsLeft, frameY + 2, sbw, 16, "Scale: " + ClientSettings.guiScale().display(),
                theme.btnText(), mx, my, ClientSettings::cycleGuiScale);

        // Title: sized up, but only if it fits the free space between the tabs
        // and the buttons; otherwise skip it so it never overlaps anything.
        String t = "Chest Caravan";
        // Free width between the tab cluster and the Scale button, with 4px margins on each side.
        int free = (buttonsLeft - 4) - (tabsRight + 4);
        if (free > 0) {
            int tw = font.width(t);
            int scaled = Math.round(tw * 1.3f);
            if (scaled <= free) {
                // Scale about the top-centre in the free vertical band, so the
                // bigger text grows downward and never reaches the tabs/buttons.
                g.pose().pushMatrix();
                // Drawn about the top centre, so -tw/2 in scaled space centres the text and the
                // extra height grows downward.
                g.pose().translate(width / 2.0f, frameY + 1.0f);
                g.pose().scale(1.3f, 1.3f);
                g.text(font, t, -tw / 2, 0, theme.textWhite(), true);
                g.pose().popMatrix();
            } else if (tw <= free) { // too big at 1.3× but fits flat — best effort
                g.text(font, t, (width - tw) / 2, frameY + 4, theme.textWhite(), true);
            }
        }

        String status = "Portage " + roman(CaravanClientState.level)
                + "   ·   " + queueCount() + " / " + CaravanClientState.cap + " chests"
                + "   ·   Mode: " + PasteMode.byName(CaravanClientState.mode).display();
        status = ellipsize(status, frameW - 8);
        int sw = font.width(status);
        g.text(font, status, (width - sw) / 2, frameY + 20, theme.textMuted(), theme.bodyShadow());
    }

    private void tab(GuiGraphicsExtractor g, int x, int y, int w, String label, boolean active,
                     int mx, int my, ClickAction action) {
        int fill = active ? theme.selBg() : theme.btnBg();
        int tl = active ? theme.selTL() : theme.btnTL();
        int br = active ? theme.selBR() : theme.btnBR();
        CaravanDraw.filledButton(g, theme, x, y, w, 16, fill, tl, br);
        CaravanDraw.centered(g, font, theme, label, x, y, w, 16,
                active ? theme.selText() : theme.btnText(), true);
        // The active tab registers no click, so re-selecting it never resets its state.
        if (!active) hits.add(new Hit(x, y, w, 16, action));
    }

    private void switchTab(RightTab t) {
        rightTab = t;
        setFocused(null);
        selectedAdminIndex = -1; // nothing on screen behind the new tab to open
        // The Admin tab swaps views, so make sure its player list is current.
        if (t == RightTab.ADMIN && CaravanClientState.isAdmin) {
            // Entering the Admin tab always refreshes the player list.
            send("admin.players", "", "", 0);
        }
    }

    /* ---- left: queue (top, scrollable) + inventory (bottom) ---------- */

    private void drawLeftPanel(GuiGraphicsExtractor g, int mx, int my) {
        CaravanDraw.panel(g, theme, leftX, panelTop, leftW, panelH);
        g.enableScissor(leftX, panelTop, leftX + leftW, panelTop + panelH);

        int innerX = leftX + PAD - 1;
        int innerW = leftW - 2 * PAD + 2;
        int viewX = innerX, viewW = innerW - BAR - 2;
        int viewY = panelTop + PAD - 1;
        int viewH = panelH - 2 * PAD + 2 - GRAND_TOTAL - 2;
        queueView = new Rect(viewX, viewY, viewW, viewH);

        g.enableScissor(viewX, viewY, viewX + viewW, viewY + viewH);
        // Content is laid out from a start offset by the scroll. The measured height runs from
        // that start, not from the view top.
        int startY = viewY - queueBar.scroll();
        int y = startY;
        List<CaravanClientState.ChestView> chests = CaravanClientState.chests;
        if (chests.isEmpty()) {
            g.text(font, ellipsize("Nothing cut yet — right-click a chest with your select item", viewW - 4),
                    viewX + 2, y + 4, theme.textMuted(), theme.bodyShadow());
            y += ROW - 1;
        }
        for (CaravanClientState.ChestView c : chests) y = drawChestRow(g, c, viewX, y, viewW, mx, my);

        // Inventory section: read-only, scrollable with the queue.
        y = drawInventorySection(g, viewX, y, viewW, mx, my);

        int contentH = y - startY;
        // This releases the inner view scissor. The outer panel scissor is released at the end.
        g.disableScissor();
        queueBar.geometry(innerX + innerW - BAR, viewY, BAR, viewH);
        queueBar.content(contentH, viewH);
        queueBar.render(g, theme);

        int grand = 0;
        for (CaravanClientState.ChestView c : chests) grand += c.total();
        String total = num(grand) + " items across "
                + chests.size() + " chest" + (chests.size() == 1 ? "" : "s");
        CaravanDraw.centered(g, font, theme, total, innerX, panelTop + panelH - PAD + 1 - GRAND_TOTAL,
                innerW, GRAND_TOTAL, theme.textStrong(), theme.bodyShadow());
        g.disableScissor();
    }

    private int drawChestRow(GuiGraphicsExtractor g, CaravanClientState.ChestView c, int x, int y, int w, int mx, int my) {
        boolean open = expanded.contains(c.index());
        // Header buttons are registered only when the header overlaps the view, so scrolled-off
        // rows leave no hits.
        boolean visible = y + HEADER > queueView.y() && y < queueView.y() + queueView.h();

        g.fill(x, y, x + w, y + HEADER, theme.rowHeaderBg());
        CaravanDraw.bevel(g, x, y, w, HEADER, theme.panelTL(), theme.panelBR());

        int bx = x + w - 2;
        // Buttons are laid out right to left from the row edge, 18px apart: toggle, remove, then
        // move-to-front.
        bx -= 16; final int toggleX = bx; bx -= 18; final int removeX = bx; bx -= 18; final int frontX = bx;
        if (visible) {
            clippedButton(g, toggleX, y, 16, HEADER, open ? "▾" : "▸", theme.btnText(),
                    mx, my, queueView, () -> toggle(c.index()));
            clippedButton(g, removeX, y, 16, HEADER, "✕", theme.danger(), mx, my, queueView,
                    () -> send("queue.remove", "", "", c.index()));
            clippedButton(g, frontX, y, 16, HEADER, "↑", theme.btnText(), mx, my, queueView,
                    () -> send("queue.front", "", "", c.index()));
        }

        String meta = c.size() + " slots · " + num(c.total()) + " items"
                + (c.isCached() ? " · cached" : c.isLive() ? "" : " · unknown");
        int mw = font.width(meta);
        int metaX = frontX - mw - 4;
        g.text(font, meta, metaX, y + 4, c.isCached() ? theme.accentGold()
                : c.isLive() ? theme.textMuted() : theme.danger(), theme.bodyShadow());

        String head = c.index() + ".  " + c.label();
        g.text(font, ellipsize(head, (metaX - 6) - (x + 4)), x + 4, y + 4,
                theme.textStrong(), theme.bodyShadow());
        y += HEADER + 2;

        if (c.isDenied()) {
            g.text(font, ellipsize("claimed by '" + c.deniedByClaim() + "' — paste will skip it", w - 8),
                    x + 4, y, theme.danger(), theme.bodyShadow());
            y += 10;
        }

        if (!open) return y + 3;

        if (c.isKnown() && !c.stacks().isEmpty()) {
            int cols = 9;
            // Rows round up. For example, 27 slots give 3 rows and 28 give 4.
            int rows = (c.size() + cols - 1) / cols;
            for (int i = 0; i < c.size(); i++) {
                int sx = x + (i % cols) * cell, sy = y + (i / cols) * cell;
                // The synced stacks list can be shorter than the chest size. The missing slots
                // draw as empty.
                ItemStack stack = i < c.stacks().size() ? c.stacks().get(i) : ItemStack.EMPTY;
                drawSlot(g, sx, sy, stack, false, queueView);
            }
            y += rows * cell + 2;
            if (c.isCached()) {
                g.text(font, "last known (chunk unloaded)", x + 2, y, theme.accentGold(), theme.bodyShadow());
                y += 10;
            }
        } else {
            g.fill(x, y, x + w, y + 20, theme.recessBg());
            CaravanDraw.bevel(g, x, y, w, 20, theme.recessTL(), theme.recessBR());
            g.text(font, "✕ chunk not loaded — unknown until first load", x + 6, y + 6, theme.danger(), theme.bodyShadow());
            y += 22;
        }
        return y + 3;
    }

    private int drawInventorySection(GuiGraphicsExtractor g, int x, int y, int w, int mx, int my) {
        boolean shown = ClientSettings.inventoryShown();
        boolean visible = y + HEADER > queueView.y() && y < queueView.y() + queueView.h();
        int invBtnX = x + w - 48;

        g.text(font, "Inventory", x + 2, y + 4, theme.textStrong(), theme.bodyShadow());
        int subX = x + 4 + font.width("Inventory") + 6;
        g.text(font, ellipsize(shown ? "read-only — drag to a filter" : "hidden · read-only",
                (invBtnX - 4) - subX), subX, y + 4, theme.textMuted(), theme.bodyShadow());
        if (visible) {
            clippedButton(g, invBtnX, y, 48, HEADER, shown ? "Hide" : "Show", theme.btnText(),
                    mx, my, queueView, ClientSettings::toggleInventory);
        }
        y += HEADER + 2;

        if (shown && minecraft != null && minecraft.player != null) {
            Inventory inv = minecraft.player.getInventory();
            List<ItemStack> items = inv.getNonEquipmentItems();
            int cols = 9;
            // At most 36 main-inventory slots are drawn. Equipment is not included.
            int count = Math.min(36, items.size());
            for (int i = 0; i < count; i++) {
                int sx = x + (i % cols) * cell, sy = y + (i / cols) * cell;
                drawSlot(g, sx, sy, items.get(i), false, queueView);
            }
            // Four rows are always reserved while shown, even if fewer slots came back.
            y += 4 * cell + 2; // 36 slots = 4 rows
        }
        return y + 3;
    }

    /* ---- right: filters list (compact rows + Edit) ------------------- */

    private void drawListPanel(GuiGraphicsExtractor g, int mx, int my) {
        CaravanDraw.panel(g, theme, rightX, panelTop, rightW, panelH);
        g.enableScissor(rightX, panelTop, rightX + rightW, panelTop + panelH);

        // Paste mode row.
        int y = panelTop + PAD - 1;
        g.text(font, "Paste mode", rightInnerX, y, theme.textStrong(), theme.bodyShadow());
        int pmSubX = rightInnerX + font.width("Paste mode") + 6;
        g.text(font, ellipsize("how items enter target chests", (rightInnerX + rightInnerW) - pmSubX),
                pmSubX, y, theme.textMuted(), theme.bodyShadow());
        y += 13;
        PasteMode[] modes = PasteMode.values();
        // The segments share the row with 4px gaps. For example, width 322 and three modes give
        // (322-8)/3 = 104.
        int segGap = 4, segW = (rightInnerW - segGap * (modes.length - 1)) / modes.length;
        int level = CaravanClientState.level;
        for (int i = 0; i < modes.length; i++) {
            PasteMode m = modes[i];
            int sx = rightInnerX + i * (segW + segGap);
            boolean locked = level < m.minLevel();
            boolean current = CaravanClientState.mode.equals(m.name());
            int fill, tl, br, textColor;
            if (locked) { // too low a portage — greyed, explains itself on hover
                fill = theme.lockedBg(); tl = theme.lockedTL(); br = theme.lockedBR();
                textColor = theme.lockedText();
            } else if (current) {
                fill = theme.selBg(); tl = theme.selTL(); br = theme.selBR();
                textColor = theme.selText();
            } else {
                fill = theme.btnBg(); tl = theme.btnTL(); br = theme.btnBR();
                textColor = theme.btnText();
            }
            CaravanDraw.filledButton(g, theme, sx, y, segW, 20, fill, tl, br);
            CaravanDraw.centered(g, font, theme, m.display(), sx, y, segW, 20, textColor, true);
            // A locked mode explains itself in a tooltip and registers no click. The current mode
            // registers none either.
            if (locked) {
                if (inside(mx, my, sx, y, segW, 20)) {
                    g.setTooltipForNextFrame(font, Component.literal(modeLockReason(m)), mx, my);
                }
            } else if (!current) {
                hits.add(new Hit(sx, y, segW, 20, () -> send("mode", m.name(), "", 0)));
            }
        }
        y += 20 + 3;
        String note = modeNote(level);
        if (!note.isEmpty()) {
            g.text(font, ellipsize(note, rightInnerW), rightInnerX, y, theme.textMuted(), theme.bodyShadow());
            y += 12;
        }

        // Filter-pull scope — a labeled two-state toggle on its own row.
        // Paste mode sets *how* items land; this sets *where* a filter pulls
        // from — a different question, so it gets its own clearly-labeled row.
        boolean fromAll = CaravanClientState.filterFromAll;
        int togW = 96;
        int togX = rightInnerX + rightInnerW - togW;
        g.text(font, ellipsize("Pull from:", (togX - 4) - rightInnerX), rightInnerX, y + 5,
                theme.textStrong(), theme.bodyShadow());
        // Tooltip spells out what the name cannot: that Normal stays front-cut.
        boolean togHov = button(g, togX, y, togW, 16, fromAll ? "All cuts" : "Front cut",
                theme.btnText(), mx, my, () -> send("filter.fromall", "", "", fromAll ? 0 : 1));
        if (togHov) {
            g.setTooltipForNextFrame(font, Component.literal(
                    "Existing only & Filter pull from " + (fromAll ? "ALL queued chests"
                            : "only the front cut") + ". Normal always pastes the front cut, slot-exact."), mx, my);
        }
        y += 21;

        // Filters header with summary on the right.
        g.text(font, "Filters", rightInnerX, y, theme.textStrong(), theme.bodyShadow());
        int fSubX = rightInnerX + font.width("Filters") + 6;
        g.text(font, ellipsize(CaravanClientState.filters.size() + " · ★ = active",
                (rightInnerX + rightInnerW) - fSubX), fSubX, y, theme.textMuted(), theme.bodyShadow());
        y += 13;

        // Reserve bottom action row.
        int actionsY = panelTop + panelH - PAD + 1 - 20;
        int listY = y, listH = (actionsY - 4) - listY;
        int listX = rightInnerX, listW = rightInnerW - BAR - 2;
        filterView = new Rect(listX, listY, listW, listH);
        CaravanDraw.recessed(g, theme, listX, listY, listW, listH);
        g.enableScissor(listX, listY, listX + listW, listY + listH);
        int startY = listY + 2 - filterBar.scroll();
        int ry = startY;
        for (CaravanClientState.FilterView f : CaravanClientState.filters) {
            ry = drawFilterRow(g, f, listX + 2, ry, listW - 4, mx, my);
        }
        int contentH = ry - startY;
        g.disableScissor();
        filterBar.geometry(listX + listW + 2, listY, BAR, listH);
        filterBar.content(contentH, listH);
        filterBar.render(g, theme);

        // Three buttons with 6px gaps. The last takes the remainder, so the row ends flush.
        int third = (rightInnerW - 12) / 3;
        button(g, rightInnerX, actionsY, third, 20, "New filter", theme.btnText(), mx, my, this::newFilter);
        button(g, rightInnerX + third + 6, actionsY, third, 20, "Reset presets", theme.btnText(),
                mx, my, () -> send("filter.reset", "", "", 0));
        button(g, rightInnerX + 2 * (third + 6), actionsY, rightInnerW - 2 * (third + 6), 20,
                "Done", theme.btnText(), mx, my, this::onClose);
        g.disableScissor();
    }

    private int drawFilterRow(GuiGraphicsExtractor g, CaravanClientState.FilterView f, int x, int y, int w, int mx, int my) {
        boolean visible = y + 20 > filterView.y() && y < filterView.y() + filterView.h();
        boolean active = f.name().equals(CaravanClientState.activeFilter);

        g.fill(x, y, x + w, y + 20 - 2, theme.rowBg());
        CaravanDraw.bevel(g, x, y, w, 18, theme.panelTL(), theme.panelBR());

        if (visible) {
            // Only visible rows are drop targets, so a drop can't land on a row scrolled out of
            // view.
            drops.add(new DropTarget(x, y, w, 18, f.name()));
            if (dragging && inside(mx, my, x, y, w, 18)) g.outline(x, y, w, 18, theme.accentGold());
        }

        g.text(font, active ? "★" : "☆", x + 4, y + 5, active ? theme.accentGold() : theme.textMuted(), theme.bodyShadow());
        int delX = x + w - 16, editX = delX - 44 - 2;

        String rules = f.rules().size() + "r";
        int rulesW = font.width(rules);
        // On wide rows, preview the first few items the filter's rules match.
        int iconArea = 0; // pixels reserved for the inline match icons
        List<ItemStack> preview = List.of();
        // The preview only appears on rows at least 210px wide, using up to 4 icons of 16px each.
        if (w >= 210) {
            preview = FilterMatchPreview.forRules(f.rules()).stacks();
            int shown = Math.min(4, preview.size());
            iconArea = shown * 16;
        }
        int nameW = (editX - 4) - (x + 18) - rulesW - 6 - (iconArea > 0 ? iconArea + 6 : 0);
        g.text(font, ellipsize(f.name(), nameW), x + 18, y + 5, theme.textStrong(), theme.bodyShadow());
        if (iconArea > 0) {
            // Just left of the rule count, so the count + Edit stay aligned.
            int ix = editX - 4 - rulesW - 6 - iconArea;
            int shown = Math.min(4, preview.size());
            for (int i = 0; i < shown; i++) drawItem(g, preview.get(i), ix + i * 16, y + 2);
        }
        g.text(font, rules, editX - 4 - rulesW, y + 5, theme.textMuted(), theme.bodyShadow());

        if (visible) {
            // Clicking the row (left of Edit) makes the filter active.
            addClippedHit(x, y, editX - 4 - x, 18, filterView, () -> send("filter.use", f.name(), "", 0));
            clippedButton(g, editX, y, 44, 18, "Edit", theme.btnText(), mx, my, filterView, () -> openEdit(f.name()));
            clippedButton(g, delX, y, 16, 18, "✕", theme.danger(), mx, my, filterView, () -> deleteFilter(f.name()));
        }
        return y + 20;
    }

    /* ---- right: full-page filter editor ------------------------------ */

    private void drawEditPanel(GuiGraphicsExtractor g, int mx, int my) {
        CaravanDraw.panel(g, theme, rightX, panelTop, rightW, panelH);
        g.enableScissor(rightX, panelTop, rightX + rightW, panelTop + panelH);
        CaravanClientState.FilterView f = find(editing);

        // Header: back, name, rule count.
        int y = panelTop + PAD - 1;
        button(g, rightInnerX, y, 16, 16, "←", theme.btnText(), mx, my, this::closeEdit);
        int rc = f == null ? 0 : f.rules().size();
        int rcX = rightInnerX + rightInnerW - font.width(rc + " rules");
        g.text(font, ellipsize(editing, (rcX - 6) - (rightInnerX + 16 + 6)),
                rightInnerX + 16 + 6, y + 4, theme.textStrong(), theme.bodyShadow());
        g.text(font, rc + " rules", rcX, y + 4, theme.textMuted(), theme.bodyShadow());
        y += 21;

        // Rules (drop target). Bounded; scrolls independently when it overflows.
        int ruleH = Math.max(52, panelH * 26 / 100);
        int listW = rightInnerW - BAR - 2;
        ruleView = new Rect(rightInnerX, y, listW, ruleH);
        CaravanDraw.recessed(g, theme, rightInnerX, y, listW, ruleH);
        if (dragging && inside(mx, my, rightInnerX, y, listW, ruleH)) g.outline(rightInnerX, y, listW, ruleH, theme.accentGold());
        // The whole rule box is one drop target for the filter being edited.
        drops.add(new DropTarget(rightInnerX, y, listW, ruleH, editing));
        g.enableScissor(rightInnerX, y, rightInnerX + listW, y + ruleH);
        int startY = y + 2 - ruleBar.scroll();
        int ry = startY;
        if (f != null) for (String rule : f.rules()) ry = drawRuleRow(g, rule, rightInnerX + 2, ry, listW - 4, mx, my);
        int contentH = ry - startY;
        g.disableScissor();
        ruleBar.geometry(rightInnerX + listW + 2, y, BAR, ruleH);
        ruleBar.content(contentH, ruleH);
        ruleBar.render(g, theme);
        y += ruleH + 4;

        // The action row is pinned to the panel-content bottom, so it stays
        // inside the frame however small everything above it gets.
        int doneY = panelTop + panelH - PAD + 1 - 20;
        int advY = doneY - 20 - 4; // Add-rule row
        int advCapY = advY - 11; // "Advanced rule" label channel
        // The items the filter's rules match.
        FilterMatchPreview.Result matchRes = FilterMatchPreview.forRules(f == null ? List.of() : f.rules());
        List<ItemStack> matches = matchRes.stacks();

        // Matches summary + collapse toggle (always present, even empty).
        g.text(font, "Matches (" + matchRes.total() + ")", rightInnerX, y,
                theme.textStrong(), theme.bodyShadow());
        int mbW = 52;
        button(g, rightInnerX + rightInnerW - mbW, y - 2, mbW, 14,
                matchExpanded ? "Hide" : "Expand", theme.btnText(), mx, my,
                () -> matchExpanded = !matchExpanded);
        y += 11;
        if (!matchExpanded) {
            // A single icon strip; the region is just the header.
            matchView = new Rect(0, 0, 0, 0);
            // Clamp the strip so the "+N more" text still fits the row.
            int stripCols = Math.max(1, rightInnerW / SLOT);
            int shownIcons = Math.min(stripCols, matches.size());
            if (matchRes.total() > shownIcons) {
                // Drop icons until the "+N more" text fits as well. N grows as icons go, and at
                // least one icon always stays.
                for (; shownIcons > 1 && rightInnerX + shownIcons * SLOT + 3
                        + font.width("+" + (matchRes.total() - shownIcons) + " more")
                        > rightInnerX + rightInnerW; shownIcons--) { /* shrink to fit */ }
            }
            for (int i = 0; i < shownIcons; i++) {
                int sx = rightInnerX + i * SLOT;
                ItemStack stack = matches.get(i);
                CaravanDraw.slot(g, theme, sx, y);
                drawItem(g, stack, sx + 1, y + 1);
                if (!dragging && inside(mx, my, sx, y, SLOT, SLOT)) {
                    g.setTooltipForNextFrame(font, stack, mx, my);
                }
            }
            if (matchRes.total() > shownIcons) {
                g.text(font, "+" + (matchRes.total() - shownIcons) + " more",
                        rightInnerX + shownIcons * SLOT + 3, y + 5, theme.textMuted(), theme.bodyShadow());
            }
            y += SLOT + 4; // keep the section rhythm: matches, then gap, then the next label
        } else {
            // Scrollable flow grid, bounded like the other recessed regions.
            // ~22% of the panel: tall enough to read a match list, short enough
            // that the Add-items picker below keeps being useful. The region
            // itself scrolls, so a big match count never pushes anything down.
            int gridW = rightInnerW - BAR - 2;
            // Never reach past the Add-rule row: the grid must shrink to fit a
            // tiny panel instead of dragging the controls below it out of it.
            int reserveBelow = 50;
            // 50px is kept for the picker header and search row, so the grid stops above the
            // Add-rule caption.
            int gridBottomMax = advCapY - 4 - reserveBelow;
            int gridH = Math.max(22, panelH * 22 / 100);
            // The grid still keeps 22px, even if that overruns the bound on a tiny panel.
            if (y + gridH > gridBottomMax) gridH = Math.max(22, gridBottomMax - y);
            matchView = new Rect(rightInnerX, y, gridW, gridH);
            CaravanDraw.recessed(g, theme, rightInnerX, y, gridW, gridH);
            g.enableScissor(rightInnerX, y, rightInnerX + gridW, y + gridH);
            int mcols = Math.max(1, gridW / SLOT);
            int mStartY = y + 1 - matchBar.scroll();
            int mrows = (matches.size() + mcols - 1) / mcols;
            for (int i = 0; i < matches.size(); i++) {
                int sx = rightInnerX + 1 + (i % mcols) * SLOT;
                int sy = mStartY + (i / mcols) * SLOT;
                // Cells outside the view are skipped. The scissor would clip them anyway.
                if (sy + SLOT < y || sy > y + gridH) continue;
                CaravanDraw.slot(g, theme, sx, sy);
                drawItem(g, matches.get(i), sx + 1, sy + 1);
                if (!dragging && inside(mx, my, sx, sy, SLOT, SLOT)) {
                    g.setTooltipForNextFrame(font, matches.get(i), mx, my);
                }
            }
            g.disableScissor();
            matchBar.geometry(rightInnerX + gridW + 2, y, BAR, gridH);
            matchBar.content(mrows * SLOT + 2, gridH);
            matchBar.render(g, theme);
            y += gridH + 4;
        }

        // Picker section (fills what's left). Its header and search row have
        // fixed heights; only the grid region flexes, and it is skipped when
        // there's no room for even the header.
        if (y + 12 + 18 <= advCapY - 4) {
        g.text(font, "Add items", rightInnerX, y, theme.textStrong(), theme.bodyShadow());
        int aiSubX = rightInnerX + font.width("Add items") + 6;
        g.text(font, ellipsize("click or drag → exact rule", (rightInnerX + rightInnerW) - aiSubX),
                aiSubX, y, theme.textMuted(), theme.bodyShadow());
        y += 12;
        search.setX(rightInnerX);
        search.setY(y);
        search.visible = true;
        search.active = true;
        // Boxes added with addWidget aren't rendered by the screen, so each one is drawn here,
        // after positioning.
        search.extractRenderState(g, mx, my, 0); // separate layer — draw explicitly
        y += 18;

        // Picker grid: bounded and scrollable, taking whatever height is left.
        int pickH = Math.max(0, (advCapY - 4) - y);
        int listPW = rightInnerW - BAR - 2;
        pickerView = new Rect(rightInnerX, y, listPW, pickH);
        CaravanDraw.recessed(g, theme, rightInnerX, y, listPW, pickH);
        g.enableScissor(rightInnerX, y, rightInnerX + listPW, y + pickH);
        // The picker grid uses the item cell size, unlike the fixed 18px match grid.
        int cols = Math.max(1, listPW / cell);
        List<ItemPicker.Entry> results = picker.results();
        int pStartY = y + 1 - pickerBar.scroll();
        int rowsTotal = (results.size() + cols - 1) / cols;
        for (int i = 0; i < results.size(); i++) {
            int sx = rightInnerX + 1 + (i % cols) * cell;
            int sy = pStartY + (i / cols) * cell;
            if (sy + cell < y || sy > y + pickH) continue;
            ItemPicker.Entry e = results.get(i);
            drawSlot(g, sx, sy, e.stack(), true, pickerView);
        }
        int pContentH = rowsTotal * cell + 2;
        g.disableScissor();
        pickerBar.geometry(rightInnerX + listPW + 2, y, BAR, pickH);
        pickerBar.content(pContentH, pickH);
        pickerBar.render(g, theme);
        } else pickerView = new Rect(0, 0, 0, 0);

        // Advanced rule row, then the Done button.
        y = advCapY;
        // Manual text rules: #namespace:path = tag, ~text = contains,
        // anything else is taken as an item id.
        g.text(font, ellipsize("Advanced rule — ~text, #ns:tag, or item id", rightInnerW),
                rightInnerX, y, theme.textMuted(), theme.bodyShadow());
        y += 11;
        int addAdvancedW = 46;
        advanced.setX(rightInnerX);
        advanced.setY(y);
        advanced.visible = true;
        advanced.active = true;
        advanced.extractRenderState(g, mx, my, 0);
        button(g, rightInnerX + rightInnerW - addAdvancedW, y - 1, addAdvancedW, 20,
                "Add", theme.btnText(), mx, my, this::addAdvancedRule);
        button(g, rightInnerX, doneY, rightInnerW, 20, "Done", theme.btnText(), mx, my, this::onClose);
        g.disableScissor();
    }

    private int drawRuleRow(GuiGraphicsExtractor g, String rule, int x, int y, int w, int mx, int my) {
        boolean visible = y + 18 > ruleView.y() && y < ruleView.y() + ruleView.h();
        g.fill(x, y, x + w, y + 20 - 4, theme.rowBg());
        int delX = x + w - 16;

        // Render by rule kind: #tag / ~contains as coloured text, or a
        // resolved item icon + real name. Unknown plain ids show raw.
        char c = rule.isEmpty() ? ' ' : rule.charAt(0);
        if (c == '#' || c == '~') { // tag / contains as text with a colour
            int chipColor = c == '#' ? theme.accent() : theme.textWhite();
            g.text(font, rule, x + 4, y + 4, chipColor, theme.bodyShadow());
        } else {
            // Anything without # or ~ is tried as an item id. A bare path resolves in the default
            // namespace.
            Optional<Item> item = resolveItem(rule);
            if (item.isPresent()) {
                ItemStack st = new ItemStack(item.get());
                drawItem(g, st, x + 1, y);
                g.text(font, ellipsize(st.getHoverName().getString(), (delX - 4) - (x + 20)),
                        x + 20, y + 4, theme.textStrong(), theme.bodyShadow());
            } else {
                g.text(font, rule, x + 4, y + 4, theme.textStrong(), theme.bodyShadow());
            }
        }

        if (visible) clippedButton(g, delX, y, 16, 16, "✕", theme.danger(), mx, my, ruleView,
                () -> send("filter.delrule", editing, rule, 0));
        return y + 20 - 2;
    }

    /* ---- right: claims (list + detail) ------------------------------- */

    private void drawClaimsPanel(GuiGraphicsExtractor g, int mx, int my) {
        CaravanDraw.panel(g, theme, rightX, panelTop, rightW, panelH);
        g.enableScissor(rightX, panelTop, rightX + rightW, panelTop + panelH);

        List<CaravanClientState.ClaimView> claims = CaravanClientState.claims;
        int y = panelTop + PAD - 1;

        g.text(font, "Your claims", rightInnerX, y, theme.textStrong(), theme.bodyShadow());
        g.text(font, ellipsize(claims.size() + " · own + trusted", rightInnerW - font.width("Your claims") - 8),
                rightInnerX + font.width("Your claims") + 6, y, theme.textMuted(), theme.bodyShadow());
        y += 13;

        int createRowY = panelTop + panelH - PAD + 1 - 20;
        // The "Create claim here" label sits in the channel above the row, not
        // overlapping the list box.
        int createCapY = createRowY - 11;
        // Selected claim's detail panel takes the bottom of the column, leaving
        // the upper part for the list. Clamp so the detail can never squeeze
        // the list shut on a small panel.
        CaravanClientState.ClaimView sel = selectedClaimView();
        int detailBottom = createCapY - 6;
        int detailY = detailBottom, detailH = 0;
        if (sel != null) {
            detailH = claimDetailHeight(sel);
            detailY = detailBottom - detailH;
            // The list keeps at least 28px. The detail then shrinks, but never below 24, even if
            // it overruns its slot.
            int minDetailY = y + 28;
            if (detailY < minDetailY) { detailY = minDetailY; detailH = Math.max(24, detailBottom - detailY); }
        }

        int listY = y;
        // The list ends 6px above the detail, or above the create caption when no claim is
        // selected. It is never shorter than 24.
        int listBottom = (sel != null ? detailY : createCapY) - 6;
        int listW = rightInnerW - BAR - 2;
        int listH = Math.max(24, listBottom - listY);
        claimView = new Rect(rightInnerX, listY, listW, listH);
        CaravanDraw.recessed(g, theme, rightInnerX, listY, listW, listH);
        g.enableScissor(rightInnerX, listY, rightInnerX + listW, listY + listH);
        int startY = listY + 2 - claimBar.scroll();
        int ry = startY;
        if (claims.isEmpty()) {
            g.text(font, "No claims yet.", rightInnerX + 4, listY + 4,
                    theme.textMuted(), theme.bodyShadow());
            g.text(font, "Create one below to protect your chests.", rightInnerX + 4,
                    listY + 16, theme.textMuted(), theme.bodyShadow());
        }
        for (CaravanClientState.ClaimView c : claims) ry = drawClaimRow(g, c, rightInnerX + 2, ry, listW - 4, mx, my);
        int contentH = ry - startY;
        g.disableScissor();
        claimBar.geometry(rightInnerX + listW + 2, listY, BAR, listH);
        claimBar.content(contentH, listH);
        claimBar.render(g, theme);

        if (sel != null) drawClaimDetail(g, sel, rightInnerX, detailY, rightInnerW, detailH, mx, my);

        // "Create claim here (centered on you)" with name + radius, at the bottom.
        g.text(font, ellipsize("Create claim here (centered on you):", rightInnerW),
                rightInnerX, createCapY, theme.textStrong(), theme.bodyShadow());
        int createBtnW = 58, radiusW = 44;
        int createX = rightInnerX + rightInnerW - createBtnW;
        int radiusX = createX - 6 - radiusW;
        claimNameBox.setWidth(Math.max(24, radiusX - 6 - rightInnerX));
        positionBox(claimNameBox, rightInnerX, createRowY);
        claimNameBox.extractRenderState(g, mx, my, 0);
        claimRadiusBox.setWidth(radiusW);
        positionBox(claimRadiusBox, radiusX, createRowY);
        claimRadiusBox.extractRenderState(g, mx, my, 0);
        button(g, createX, createRowY, createBtnW, 20, "Create", theme.btnText(), mx, my, this::createClaim);
        g.disableScissor();
    }

    /** Space the detail panel needs (shared by layout + the draw). The nudge
     *  block wraps to 2 rows when the content width is too narrow for 4. */
    private int claimDetailHeight(CaravanClientState.ClaimView sel) {
        // An empty list still takes one line for its placeholder. More than 5 names adds a "+N
        // more" line, so 7 trusted gives 6 rows.
        int trustedRows = sel.trusted().isEmpty() ? 1
                : Math.min(sel.trusted().size(), 5) + (sel.trusted().size() > 5 ? 1 : 0);
        if (sel.owned()) {
            // public/shape/delete row, radius label + row, centre label +
            // X/Z row, nudges, trusted list, add-trust row
            return 85 + nudgeRows(rightInnerW - 8) * 20 + 4 + trustedRows * 12 + 20 + 6;
        }
        // title + View toggle + trusted list
        return 36 + trustedRows * 12 + 4;
    }

    /** 1, or 2 when 4 nudge buttons can't fit one row of the detail body;
     *  0 when not even 2 fit. */
    private int nudgeRows(int iw) {
        int w = nudgeButtonW();
        // Four buttons with 3px gaps on one row, or two per row. 0 tells drawCentreNudges to draw
        // none and claimDetailHeight to reserve none.
        if (4 * w + 3 * 3 <= iw) return 1;
        return 2 * w + 3 <= iw ? 2 : 0;
    }

    /** Nudge button width: its widest caption plus padding. */
    private int nudgeButtonW() {
        int widest = 0;
        for (String label : NUDGE_LABELS) widest = Math.max(widest, font.width(label));
        return widest + 8;
    }

    // Captions of the four centre-nudge buttons.
    private static final String[] NUDGE_LABELS = new String[]{"X-1", "X+1", "Z-1", "Z+1"};

    private int drawClaimRow(GuiGraphicsExtractor g, CaravanClientState.ClaimView c, int x, int y, int w, int mx, int my) {
        boolean visible = y + CLAIMROW > claimView.y() && y < claimView.y() + claimView.h();
        boolean selected = c.name().equals(selectedClaim);

        g.fill(x, y, x + w, y + CLAIMROW - 2, selected ? theme.selBg() : theme.rowBg());
        CaravanDraw.bevel(g, x, y, w, CLAIMROW - 2, theme.panelTL(), theme.panelBR());

        // The View toggle is a fixed-width column pinned to the right, with
        // the text filling (and ellipsizing into) everything left of it — so
        // long names or metadata can never run behind the button.
        int viewW = 42, viewX = x + w - viewW, btnY = y + 6;
        int textW = (viewX - 6) - (x + 6);
        g.text(font, ellipsize((c.owned() ? "" : "☆ ") + c.name(), textW), x + 6, y + 4,
                selected ? theme.selText() : theme.textStrong(), theme.bodyShadow());
        String meta = shortDim(c.dimension()) + " (" + c.cx() + "," + c.cy() + "," + c.cz() + ") "
                + "r" + c.radius() + " " + (c.circle() ? "○" : "□")
                + (c.owned() ? (c.isPublic() ? " PUBLIC" : "") : " trusted · by " + ownerNameOf(c));
        g.text(font, ellipsize(meta, textW), x + 6, y + 17,
                selected ? theme.selText() : theme.textMuted(), theme.bodyShadow());

        if (visible) {
            // The clipped row stops short of the View column: that button must
            // own its hover (clicking it must not also select the row).
            addClippedHit(x, y, viewX - 4 - x, CLAIMROW - 2, claimView, () -> selectClaim(c.name()));
            boolean active = ClaimWireframe.isActive(c.name());
            clippedButton(g, viewX, btnY, viewW, 16, active ? "Shown" : "View", active ? theme.accentGold() : theme.btnText(),
                    mx, my, claimView, () -> ClaimWireframe.toggle(c.name()));
        }
        return y + CLAIMROW;
    }

    private void drawClaimDetail(GuiGraphicsExtractor g, CaravanClientState.ClaimView sel,
                                 int x, int y, int w, int h, int mx, int my) {
        CaravanDraw.recessed(g, theme, x, y, w, h);
        g.enableScissor(x, y, x + w, y + h);
        // The finally releases the detail scissor even if drawing its contents throws.
        try {
            drawClaimDetailContents(g, sel, x, y, w, mx, my);
        } finally {
            g.disableScissor();
        }
    }

    private void drawClaimDetailContents(GuiGraphicsExtractor g, CaravanClientState.ClaimView sel,
                                         int x, int y, int w, int mx, int my) {
        int ix = x + 4;
        int iw = w - 8;
        int cy = y + 3;
        if (!sel.owned()) {
            // Trusted claim: view + who trusts; no managing.
            g.text(font, ellipsize("Trusted — owned by " + ownerNameOf(sel), iw), ix, cy,
                    theme.textStrong(), theme.bodyShadow());
            cy += 11;
            boolean active = ClaimWireframe.isActive(sel.name());
            button(g, ix, cy, 70, 18, active ? "Hide view" : "View",
                    active ? theme.accentGold() : theme.btnText(), mx, my, () -> ClaimWireframe.toggle(sel.name()));
            cy += 20;
            drawTrustedList(g, sel, ix, iw, cy, mx, my, false);
            return;
        }

        // Public, Shape, Delete.
        int third = (iw - 8) / 3;
        button(g, ix, cy, third, 18, sel.isPublic() ? "Public" : "Private", theme.btnText(), mx, my,
                () -> send("claim.public", sel.name(), "", sel.isPublic() ? 0 : 1));
        button(g, ix + third + 4, cy, third, 18, sel.circle() ? "Circle" : "Square", theme.btnText(), mx, my,
                () -> send("claim.shape", sel.name(), sel.circle() ? "square" : "circle", 0));
        button(g, ix + 2 * (third + 4), cy, iw - 2 * (third + 4), 18, "Delete", theme.danger(), mx, my,
                () -> deleteClaim(sel.name()));
        cy += 20;

        // Manual resize: -1 / number / +1, Set to apply.
        g.text(font, ellipsize("Radius: " + sel.radius(), iw), ix, cy, theme.textStrong(), theme.bodyShadow());
        cy += 11;
        int stepW = Math.max(font.width("-1"), font.width("+1")) + 8;
        button(g, ix, cy, stepW, 18, "-1", theme.btnText(), mx, my,
                () -> send("claim.radius", sel.name(), "", Math.max(1, sel.radius() - 1)));
        button(g, ix + stepW + 3, cy, stepW, 18, "+1", theme.btnText(), mx, my,
                () -> send("claim.radius", sel.name(), "", sel.radius() + 1));
        int setW = font.width("Set") + 10, boxX = ix + 2 * (stepW + 3);
        int boxW = (ix + iw - setW - 4) - boxX;
        // Each frame resets the box to the server value unless it has focus. Otherwise typing
        // would be overwritten on the next frame.
        if (!editRadiusBox.isFocused()) editRadiusBox.setValue(String.valueOf(sel.radius()));
        // Below 20px the radius box is simply not drawn. Set still sends whatever the box last
        // held.
        if (boxW >= 20) {
            editRadiusBox.setWidth(boxW);
            positionBox(editRadiusBox, boxX, cy + 1);
            editRadiusBox.extractRenderState(g, mx, my, 0);
        }
        button(g, ix + iw - setW, cy, setW, 18, "Set", theme.btnText(), mx, my,
                () -> setRadiusFromBox(sel.name()));
        cy += 20;

        // Manual recentre: X / Z, Set to move.
        String centreLabel = "Claim centre — X: " + sel.cx() + "   Z: " + sel.cz();
        g.text(font, ellipsize(centreLabel, iw), ix, cy, theme.textStrong(), theme.bodyShadow());
        cy += 11;
        int coordBoxW = 40;
        // Same rule as the radius box: only refreshed while unfocused.
        if (!editXBox.isFocused()) editXBox.setValue(String.valueOf(sel.cx()));
        if (!editZBox.isFocused()) editZBox.setValue(String.valueOf(sel.cz()));
        editXBox.setWidth(coordBoxW);
        editZBox.setWidth(coordBoxW);
        positionBox(editXBox, ix, cy + 1);
        editXBox.extractRenderState(g, mx, my, 0);
        positionBox(editZBox, ix + coordBoxW + 3, cy + 1);
        editZBox.extractRenderState(g, mx, my, 0);
        button(g, ix + iw - setW, cy, setW, 18, "Set", theme.btnText(), mx, my,
                () -> setCenterFromBox(sel.name()));
        cy += 20;

        // Relative nudges — shift the centre by one block along X or Z
        // (1 row when 4 wide fit the content, else 2 rows of 2).
        cy = drawCentreNudges(g, sel, ix, iw, cy, mx, my);
        cy += 2;

        // Trusted players + add box.
        int trustBtn = 54;
        cy = drawTrustedList(g, sel, ix, iw, cy, mx, my, true);
        positionBox(trustBox, ix, cy);
        trustBox.setWidth(Math.max(40, iw - trustBtn - 6));
        trustBox.extractRenderState(g, mx, my, 0);
        button(g, ix + iw - trustBtn, cy - 1, trustBtn, 20, "Trust", theme.btnText(), mx, my, this::submitTrust);
        // The dropdown sits just under the trust box and matches its width.
        prepareTrustSuggestions(sel, ix, cy + 17, trustBox.getWidth());
    }

    /** The four relative move buttons, one of two layouts:
     *  {@code 1 ROW -> |X-1|X+1|Z-1|Z+1|} or {@code 2 ROWS -> |X-1|X+1| / |Z-1|Z+1|},
     *  whichever clears the content width. Returns the next free y. */
    private int drawCentreNudges(GuiGraphicsExtractor g, CaravanClientState.ClaimView sel,
                                 int ix, int iw, int cy, int mx, int my) {
        int rows = nudgeRows(iw);
        if (rows == 0) return cy; // too narrow for any layout — skip cleanly
        int w = nudgeButtonW();
        int[] dx = {-1, 1, 0, 0};
        int[] dz = {0, 0, -1, 1};
        for (int i = 0; i < NUDGE_LABELS.length; i++) {
            int col = rows == 1 ? i : i % 2;
            int row = rows == 1 ? 0 : i / 2;
            int bx = ix + col * (w + 3);
            int by = cy + row * 20;
            final int ddx = dx[i], ddz = dz[i];
            button(g, bx, by, w, 18, NUDGE_LABELS[i], theme.btnText(), mx, my,
                    () -> send("claim.center", sel.name(), (sel.cx() + ddx) + " " + (sel.cz() + ddz), 0));
        }
        return cy + rows * 20;
    }

    /** Renders the trusted list (at most 5 names, then "+N more"),
     *  optionally with a per-entry remove button. Returns the next free y. */
    private int drawTrustedList(GuiGraphicsExtractor g, CaravanClientState.ClaimView sel,
                                int ix, int iw, int cy, int mx, int my, boolean editable) {
        if (sel.trusted().isEmpty()) {
            g.text(font, editable ? "(nobody yet — add a player below)" : "(no trusted players)",
                    ix + 4, cy, theme.textMuted(), theme.bodyShadow());
            return cy + 12;
        }
        int shown = Math.min(sel.trusted().size(), 5);
        for (int i = 0; i < shown; i++) {
            CaravanClientState.TrustedEntry t = sel.trusted().get(i);
            PlayerHeads.render(g, t.id(), t.name(), ix + 3, cy + 1, 8);
            g.text(font, ellipsize(t.name(), iw - 16 - 20), ix + 16, cy + 1,
                    theme.textStrong(), theme.bodyShadow());
            if (editable) {
                button(g, ix + iw - 16, cy - 1, 16, 12, "✕", theme.danger(), mx, my,
                        () -> send("claim.untrust", sel.name(), t.name(), 0));
            }
            cy += 12;
        }
        if (sel.trusted().size() > shown) {
            g.text(font, "+" + (sel.trusted().size() - shown) + " more", ix + 4, cy,
                    theme.textMuted(), theme.bodyShadow());
            cy += 12;
        }
        return cy;
    }

    /** The claims-page name for a claim's owner: server-resolved name, else
     *  the short uuid. */
    private String ownerNameOf(CaravanClientState.ClaimView c) {
        // Falls back to the first 8 characters of the uuid string, or "?" when there is no owner.
        return c.ownerName() != null && !c.ownerName().isEmpty() ? c.ownerName()
                : c.owner() == null ? "?" : c.owner().toString().substring(0, 8);
    }

    private void positionBox(EditBox box, int x, int y) {
        box.setX(x);
        box.setY(y);
        box.visible = true;
        box.active = true;
    }

    private void setRadiusFromBox(String name) {
        try {
            // Non-numeric input does nothing. Any integer, including 0 or negative values, is sent
            // as typed.
            send("claim.radius", name, "", Integer.parseInt(editRadiusBox.getValue().trim()));
        } catch (NumberFormatException ignored) {
        }
    }

    private void setCenterFromBox(String name) {
        try {
            // Both axes must parse, or nothing is sent.
            int x = Integer.parseInt(editXBox.getValue().trim());
            int z = Integer.parseInt(editZBox.getValue().trim());
            send("claim.center", name, x + " " + z, 0);
        } catch (NumberFormatException ignored) {
        }
    }

    /* ---- admin panel -------------------------------------------------- */

    private void drawAdminPanel(GuiGraphicsExtractor g, int mx, int my) {
        CaravanDraw.panel(g, theme, rightX, panelTop, rightW, panelH);
        g.enableScissor(rightX, panelTop, rightX + rightW, panelTop + panelH);
        int y = panelTop + PAD - 1;

        g.text(font, ellipsize(CaravanClientState.adminTitle.isEmpty() ? "Admin" : CaravanClientState.adminTitle, rightInnerW),
                rightInnerX, y, theme.textStrong(), theme.bodyShadow());
        y += 13;

        // Nav row + the bypass toggle. History sends its query with the
        // current filter row.
        int gap = 4, bw = (rightInnerW - 3 * gap) / 4;
        button(g, rightInnerX, y, bw, 20, "Players", theme.btnText(), mx, my, () -> adminSubview("admin.players"));
        button(g, rightInnerX + bw + gap, y, bw, 20, "Claims", theme.btnText(), mx, my, () -> adminSubview("admin.claims"));
        button(g, rightInnerX + 2 * (bw + gap), y, bw, 20, "History", theme.btnText(), mx, my, this::applyHistoryFilter);
        boolean bypass = CaravanClientState.adminBypassOn;
        button(g, rightInnerX + 3 * (bw + gap), y, rightInnerW - 3 * (bw + gap), 20,
                bypass ? "Bypass ON" : "Bypass off", bypass ? theme.accentGold() : theme.btnText(),
                mx, my, () -> send("admin.bypass", "", "", bypass ? 0 : 1));
        y += 24;

        boolean historyTable = "history".equals(CaravanClientState.adminView);
        int listW = rightInnerW - BAR - 2;
        HistCols cols = histCols(rightInnerX + 2, listW - 4);
        if (historyTable) {
            y = drawHistoryFilterBar(g, y, mx, my);
            drawHistoryHeader(g, cols, y);
            // The header line is counted once here, not per row.
            y += 11; // header fontHeight + 1 below, consumed once
        }
        // The list fills to the panel bottom, with a minimum of 24px.
        int listH = Math.max(24, panelTop + panelH - PAD + 1 - y);
        adminView = new Rect(rightInnerX, y, listW, listH);
        CaravanDraw.recessed(g, theme, rightInnerX, y, listW, listH);
        g.enableScissor(rightInnerX, y, rightInnerX + listW, y + listH);
        final int rowH = 12;
        int startY = y + 2 - adminBar.scroll();
        int ay = startY;
        // The index counts every row, history or not. It must match the positions in
        // CaravanClientState.adminRows, because expandedAdmin and selectedAdminIndex store those
        // positions.
        int index = 0;
        for (CaravanClientState.AdminRow r : CaravanClientState.adminRows) {
            // The grid layout applies only in the history view. Any other row falls back to the
            // plain one-line layout.
            if (historyTable && r.isHistory()) {
                ay = drawHistoryRow(g, r, index, cols, ay, rowH, mx, my);
            } else {
                ay = drawAdminRow(g, r, rightInnerX + 2, ay, listW - 4, rowH, mx, my);
            }
            index++;
        }
        int contentH = ay - startY;
        g.disableScissor();
        adminBar.geometry(rightInnerX + listW + 2, y, BAR, listH);
        adminBar.content(contentH, listH);
        adminBar.render(g, theme);
        // This second disable matches the panel scissor opened at the top.
        g.disableScissor();
    }

    /** Grid column positions for the history view (x and width per column). */
    private record HistCols(int expandX, int playerX, int playerW, int actionX, int actionW,
                            int itemsX, int itemsW, int timeX, int timeW, int locX, int locW,
                            int tpX, int tpW) {
    }

    private HistCols histCols(int x, int w) {
        int expandW = 12, tpW = 24;
        // Fixed expander and TP widths come off first. The rest is shared 20/20/16/22, with
        // Location taking what remains. For example, avail 250 gives 50, 50, 40, 55 and location
        // 55.
        int avail = Math.max(60, w - expandW - tpW - 8);
        int playerW = avail * 20 / 100, actionW = avail * 20 / 100;
        int itemsW = avail * 16 / 100, timeW = avail * 22 / 100;
        int locW = avail - playerW - actionW - itemsW - timeW;
        int playerX = x + expandW + 2;
        int actionX = playerX + playerW, itemsX = actionX + actionW;
        int timeX = itemsX + itemsW, locX = timeX + timeW;
        // TP is pinned to the right edge, independent of the percentage columns.
        int tpX = x + w - tpW;
        return new HistCols(x, playerX, playerW, actionX, actionW, itemsX, itemsW,
                timeX, timeW, locX, locW, tpX, tpW);
    }

    private void drawHistoryHeader(GuiGraphicsExtractor g, HistCols c, int y) {
        g.text(font, ellipsize("Player", c.playerW() - 4), c.playerX(), y, theme.textStrong(), theme.bodyShadow());
        g.text(font, ellipsize("Action", c.actionW() - 4), c.actionX(), y, theme.textStrong(), theme.bodyShadow());
        g.text(font, ellipsize("Items", c.itemsW() - 4), c.itemsX(), y, theme.textStrong(), theme.bodyShadow());
        g.text(font, ellipsize("Time (UTC)", c.timeW() - 4), c.timeX(), y, theme.textStrong(), theme.bodyShadow());
        g.text(font, ellipsize("Location", c.locW() - 4), c.locX(), y, theme.textStrong(), theme.bodyShadow());
    }

    /** One grid row: stats when collapsed; when expanded the details wrap
     *  beneath it. Clicking the row selects it and toggles the details. */
    private int drawHistoryRow(GuiGraphicsExtractor g, CaravanClientState.AdminRow r, int index,
                               HistCols c, int y, int rowH, int mx, int my) {
        boolean open = expandedAdmin.contains(index);
        boolean selected = index == selectedAdminIndex;
        boolean visible = y + rowH > adminView.y() && y < adminView.y() + adminView.h();

        if (visible) {
            // Selection band, else the whole-row hover; the row opens its items.
            if (selected) {
                // The band and the row hit stop 2px before the TP column, so TP keeps its own
                // click.
                g.fill(c.expandX(), y, c.tpX() - 2, y + rowH, theme.selBg());
            } else if (inside(mx, my, c.expandX(), y, c.tpX() - c.expandX(), rowH)) {
                g.fill(c.expandX(), y, c.tpX() - 2, y + rowH, theme.btnHoverBg());
            }
            addClippedHit(c.expandX(), y, c.tpX() - 2 - c.expandX(), rowH, adminView,
                    () -> clickHistoryRow(index));
        }
        int labelColor = selected ? theme.selText() : theme.textStrong();
        g.text(font, open ? "▾" : "▸", c.expandX() + 2, y + 2,
                selected ? theme.selText() : theme.textMuted(), theme.bodyShadow());
        g.text(font, ellipsize(r.player(), c.playerW() - 4), c.playerX(), y + 2, labelColor, theme.bodyShadow());
        g.text(font, ellipsize(r.action(), c.actionW() - 4), c.actionX(), y + 2,
                r.action().startsWith("DENIED") ? theme.danger() : labelColor, theme.bodyShadow());
        boolean hasItems = r.hasItems();
        String cnt = r.count() > 0 ? String.valueOf(r.count()) : "";
        // Examples: count 12 with items gives "12 »"; items but count 0 gives "»"; no items and
        // count 0 gives "—".
        String itemsCell = hasItems ? (cnt.isEmpty() ? "»" : cnt + " »") : (cnt.isEmpty() ? "—" : cnt);
        g.text(font, ellipsize(itemsCell, c.itemsW() - 4), c.itemsX(), y + 2,
                hasItems ? theme.accentGold() : theme.textMuted(), theme.bodyShadow());
        g.text(font, ellipsize(r.time(), c.timeW() - 4), c.timeX(), y + 2, theme.textMuted(), theme.bodyShadow());
        String loc = r.hasTp() ? shortDim(r.dim()) + " " + r.x() + "," + r.y() + "," + r.z() : "—";
        g.text(font, ellipsize(loc, c.locW() - 4), c.locX(), y + 2, theme.textMuted(), theme.bodyShadow());
        if (visible && r.hasTp()) {
            clippedButton(g, c.tpX(), y - 1, c.tpW(), rowH + 1, "TP", theme.btnText(), mx, my, adminView,
                    () -> send("admin.tp", r.dim(), r.x() + " " + r.y() + " " + r.z(), 0));
        }
        y += rowH;

        if (open) {
            // Details wrap across the player-to-TP span, and split never gets less than 40px.
            int wrapW = (c.tpX() + c.tpW()) - c.playerX() - 4;
            String counts = countsLabel(r);
            if (!counts.isEmpty()) { // re-adds the totals the columns moved out of the row
                g.text(font, ellipsize(counts, wrapW), c.playerX(), y + 1, theme.textStrong(), theme.bodyShadow());
                y += 10;
            }
            for (FormattedCharSequence seq : font.split(Component.literal(r.text()), Math.max(40, wrapW))) {
                g.text(font, seq, c.playerX(), y + 1, theme.textMuted(), theme.bodyShadow());
                y += 10;
            }
            if (!r.link().isEmpty()) { // wrapped link text in the accent colour
                for (FormattedCharSequence seq : font.split(Component.literal(r.link()), Math.max(40, wrapW))) {
                    g.text(font, seq, c.playerX(), y + 1, theme.accent(), theme.bodyShadow());
                    y += 10;
                }
            }
            if (r.hasSrcTp()) { // TP to the source chest
                int srcW = Math.min((c.tpX() + c.tpW()) - c.playerX(), font.width("TP to source") + 12);
                // Checked separately because this button sits lower than the row's own visibility
                // test.
                boolean btnVisible = y + 16 > adminView.y() && y < adminView.y() + adminView.h();
                if (btnVisible) {
                    clippedButton(g, c.playerX(), y + 1, srcW, 16, "TP to source", theme.btnText(), mx, my,
                            adminView, () -> send("admin.tp", r.srcDim(),
                                    r.srcX() + " " + r.srcY() + " " + r.srcZ(), 0));
                    g.text(font, ellipsize(shortDim(r.srcDim()) + " " + r.srcX() + "," + r.srcY() + "," + r.srcZ(),
                            (c.tpX() + c.tpW()) - (c.playerX() + srcW) - 8), c.playerX() + srcW + 6, y + 5,
                            theme.textMuted(), theme.bodyShadow());
                }
                y += 18;
            }
            y += 2;
        }
        return y;
    }

    /** Item summary for the detail wrap (empty = nothing captured). */
    private static String countsLabel(CaravanClientState.AdminRow r) {
        // For example, 3 stacks and 130 items give "3 stacks · 130 items". A count of 0 gives "",
        // so no line is drawn.
        if (r.stacks() > 0 && r.count() > 0) {
            return num(r.stacks()) + " stack" + (r.stacks() == 1 ? "" : "s")
                    + " · " + num(r.count()) + " item" + (r.count() == 1 ? "" : "s");
        }
        return r.count() > 0 ? num(r.count()) + " item" + (r.count() == 1 ? "" : "s") : "";
    }

    /** Grouped with thousands separators. */
    private static String num(int n) {
        // Locale.ROOT keeps the separator a comma on every system. For example, 12345 gives
        // "12,345".
        return String.format(Locale.ROOT, "%,d", n);
    }

    private void toggleAdminRow(int index) {
        // Toggle: a failed remove means the index was absent, so it is added.
        if (!expandedAdmin.remove(index)) expandedAdmin.add(index);
    }

    /** A history row was clicked: select it (opening its items) and toggle
     *  its details. */
    private void clickHistoryRow(int index) {
        // Picking a different entry scrolls its items back to the top. Re-clicking the same entry
        // keeps the scroll.
        if (selectedAdminIndex != index) entryItemsBar.reset(); // other entry → top
        selectedAdminIndex = index;
        toggleAdminRow(index);
    }

    /** A generic admin row — a clickable action line or plain text, with an
     *  optional TP button. */
    private int drawAdminRow(GuiGraphicsExtractor g, CaravanClientState.AdminRow r, int x, int y, int w, int rowH,
                             int mx, int my) {
        boolean visible = y + rowH > adminView.y() && y < adminView.y() + adminView.h();
        int tpW = r.hasTp() ? 26 : 0;
        boolean clickable = !r.clickAction().isEmpty();
        // The TP button and its 4px gap come out of the text width.
        int textW = w - tpW - (tpW > 0 ? 4 : 0);

        if (visible && clickable && inside(mx, my, x, y, textW, rowH)) {
            g.fill(x, y, x + textW, y + rowH, theme.btnHoverBg());
        }
        g.text(font, ellipsize(r.text(), textW - 2), x + 2, y + 2,
                clickable ? theme.textWhite() : theme.textStrong(), theme.bodyShadow());
        if (visible) {
            if (clickable) {
                addClippedHit(x, y, textW, rowH, adminView,
                        () -> send("admin." + r.clickAction(), r.clickArg(), "", 0));
            }
            if (r.hasTp()) {
                clippedButton(g, x + w - tpW, y - 1, tpW, rowH + 1, "TP", theme.btnText(), mx, my, adminView,
                        () -> send("admin.tp", r.dim(), r.x() + " " + r.y() + " " + r.z(), 0));
            }
        }
        return y + rowH;
    }

    /** Fetches one of the player lists — deliberately with no history
     *  filter: history has its own button and goes through
     *  {@link #applyHistoryFilter}. */
    private void adminSubview(String action) {
        selectedAdminIndex = -1; // the table it pointed at is being replaced
        send(action, "", "", 0);
    }

    /**
     * Sends the history query, picking up the filter row: optional player
     * name and — only in Near-me mode — the radius (non-negative; 0 when
     * unset or unparseable).
     */
    private void applyHistoryFilter() {
        String playerFilter = historyPlayerBox == null ? "" : historyPlayerBox.getValue().trim();
        int radius = 0;
        // The radius only counts in near-me mode. Otherwise 0 is sent whatever the box holds.
        if (historyNearMe && historyRadiusBox != null) {
            try {
                radius = Integer.parseInt(historyRadiusBox.getValue().trim());
            } catch (NumberFormatException ignored) {
                radius = 0;
            }
            // A negative radius is clamped to 0, the same as unset.
            if (radius < 0) radius = 0;
        }
        selectedAdminIndex = -1;
        send("admin.history", playerFilter, "", radius);
    }

    /**
     * The history filter row — the same box+button idiom as the claims panel's
     * create row: player-name box, radius box, Near-me toggle, Apply. Returns
     * the y just below it. The radius only applies while Near-me is on.
     */
    private int drawHistoryFilterBar(GuiGraphicsExtractor g, int y, int mx, int my) {
        int boxH = 14;
        int applyW = 42, nearW = 54, radW = 30;
        int applyX = rightInnerX + rightInnerW - applyW;
        int nearX = applyX - 6 - nearW;
        int radX = nearX - 6 - radW;
        // The player box takes the rest of the row, with a minimum of 24px.
        int playerX = rightInnerX, playerW = Math.max(24, (radX - 6) - playerX);

        historyPlayerBox.setWidth(playerW);
        positionBox(historyPlayerBox, playerX, y);
        historyPlayerBox.extractRenderState(g, mx, my, 0);

        historyRadiusBox.setWidth(radW);
        positionBox(historyRadiusBox, radX, y);
        historyRadiusBox.extractRenderState(g, mx, my, 0);
        button(g, nearX, y - 1, nearW, 16, historyNearMe ? "Near: on" : "Near: off",
                historyNearMe ? theme.accentGold() : theme.btnText(), mx, my, this::toggleHistoryNearMe);
        button(g, applyX, y - 1, applyW, 16, "Apply", theme.btnText(), mx, my, this::applyHistoryFilter);
        prepareHistorySuggestions(playerX, y + boxH + 1, playerW);
        return y + boxH + 4;
    }

    /** Flips near-me mode and re-queries immediately. */
    private void toggleHistoryNearMe() {
        historyNearMe = !historyNearMe;
        applyHistoryFilter();
    }

    /* ---- items-view panel --------------------------------------------- */

    /** The history row the left panel is showing the items of, or null. */
    private CaravanClientState.AdminRow selectedAdminRow() {
        // The index can outlive a payload, or point at a non-history row. Both cases give null,
        // and that closes the items view.
        if (selectedAdminIndex < 0 || selectedAdminIndex >= CaravanClientState.adminRows.size()) return null;
        CaravanClientState.AdminRow r = CaravanClientState.adminRows.get(selectedAdminIndex);
        return r.isHistory() ? r : null;
    }

    /** True while the left panel swaps the queue for an entry's items. */
    private boolean entryItemsActive() {
        // The items view needs all three conditions. Losing admin rights or switching tabs brings
        // the queue back without clearing the selection first.
        return rightTab == RightTab.ADMIN && CaravanClientState.isAdmin && selectedAdminRow() != null;
    }

    /** Closes the items panel; the queue comes back exactly as it was. */
    private void closeEntryItems() {
        selectedAdminIndex = -1;
        entryItemsBar.reset();
        setFocused(null);
    }

    /**
     * The full-panel items view for the selected history row: same panel box,
     * its own back button, a Totals/Layout toggle and a header line. Totals
     * shows one slot per item kind; Layout shows the logged slot arrangement
     * when the entry carries one.
     */
    private void drawEntryItemsPanel(GuiGraphicsExtractor g, int mx, int my) {
        CaravanClientState.AdminRow r = selectedAdminRow();
        CaravanDraw.panel(g, theme, leftX, panelTop, leftW, panelH);
        g.enableScissor(leftX, panelTop, leftX + leftW, panelTop + panelH);
        int innerX = leftX + PAD - 1, innerW = leftW - 2 * PAD + 2;
        int y = panelTop + PAD - 1;

        int backW = 46;
        int backX = innerX + innerW - backW;
        button(g, backX, y - 2, backW, 16, "← Back", theme.btnText(), mx, my, this::closeEntryItems);

        // Totals ↔ Layout toggle (client-side only — no request). Inactive
        // when the log line carries no slot layout.
        boolean canLayout = r.hasLayout();
        // The Layout preference survives rows without a layout. It simply doesn't apply to them.
        boolean layout = canLayout && entryLayoutView;
        int togW = Math.max(font.width("Totals"), font.width("Layout")) + 14;
        int togX = backX - 6 - togW;
        boolean togHov = button(g, togX, y - 2, togW, 16, layout ? "Layout" : "Totals",
                canLayout ? (layout ? theme.accentGold() : theme.btnText()) : theme.lockedText(),
                mx, my, () -> toggleEntryLayout(canLayout));
        if (togHov) {
            g.setTooltipForNextFrame(font, Component.literal(canLayout
                    ? "Totals: one slot per item kind, summed. Layout: the chest's real slot "
                            + "arrangement — the source chest for a cut, the destination for a "
                            + "Normal paste."
                    : "No slot layout in this entry — only cuts and Normal pastes record one, "
                            + "and only while config logSlotDetail is on. Older log lines never "
                            + "carry it."), mx, my);
        }
        String hdr = "Items — " + r.player() + " " + r.action()
                + (r.time().isEmpty() ? "" : "  " + r.time());
        g.text(font, ellipsize(hdr, (togX - 6) - innerX), innerX, y, theme.textStrong(), theme.bodyShadow());
        y += 18;

        List<CaravanClientState.AdminItem> items = r.items();
        // In Totals mode with nothing logged, a notice is drawn and entryItemsView stays empty, so
        // the wheel can't scroll a grid that isn't there.
        if (items.isEmpty() && !layout) {
            entryItemsView = new Rect(0, 0, 0, 0);
            g.text(font, ellipsize("No item breakdown for this entry.", innerW),
                    innerX, y + 2, theme.textMuted(), theme.bodyShadow());
            g.text(font, ellipsize(canLayout ? "Switch to Layout to see its slot arrangement."
                    : "(older count-only log line)", innerW),
                    innerX, y + 14, theme.textMuted(), theme.bodyShadow());
            // This early return still releases the panel scissor opened above.
            g.disableScissor();
            return;
        }

        int viewX = innerX, viewW = innerW - BAR - 2;
        int viewY = y + 2, viewH = (panelTop + panelH - PAD + 1) - viewY;
        entryItemsView = new Rect(viewX, viewY, viewW, viewH);

        g.enableScissor(viewX, viewY, viewX + viewW, viewY + viewH);
        int startY = viewY - entryItemsBar.scroll();
        int gridCell, rows;
        if (layout) {
            // The queue grid's column count, but a cell never shrinks below
            // 18px — a narrow view scrolls instead of clipping.
            int cols = 9;
            // Nine columns, with the cell shrunk to fit the view but never below 18px. For
            // example, cell 36 and viewW 300 give 300/9 = 33.
            gridCell = Math.max(SLOT, Math.min(cell, viewW / cols));
            int spriteScaleForCell = gridCell >= 32 ? 2 : 1;
            int size = r.layout().size();
            rows = (size + cols - 1) / cols;
            // Logged slots by index; slots missing from the log draw empty.
            Map<Integer, CaravanClientState.AdminSlot> bySlot = new HashMap<>();
            // Logged slots are keyed by slot index. If an index repeats, the later entry wins.
            for (CaravanClientState.AdminSlot s : r.layout().slots()) bySlot.put(s.slot(), s);
            for (int i = 0; i < size; i++) {
                int sx = viewX + (i % cols) * gridCell, sy = startY + (i / cols) * gridCell;
                if (sy + gridCell < viewY || sy > viewY + viewH) continue;
                CaravanClientState.AdminSlot s = bySlot.get(i);
                // A slot index the log doesn't list draws as an empty cell, so the grid keeps the
                // chest's real size.
                if (s == null) CaravanDraw.slot(g, theme, sx, sy, gridCell);
                else drawEntryItemSlot(g, s.id(), s.count(), sx, sy, gridCell, spriteScaleForCell,
                        mx, my, entryItemsView);
            }
        } else {
            gridCell = cell;
            int cols = Math.max(1, viewW / gridCell);
            rows = (items.size() + cols - 1) / cols;
            for (int i = 0; i < items.size(); i++) {
                int sx = viewX + (i % cols) * gridCell, sy = startY + (i / cols) * gridCell;
                if (sy + gridCell < viewY || sy > viewY + viewH) continue; // scissor clips; this saves work
                drawEntryItemSlot(g, items.get(i).id(), items.get(i).count(), sx, sy, gridCell,
                        spriteScale, mx, my, entryItemsView);
            }
        }
        g.disableScissor();
        entryItemsBar.geometry(viewX + viewW + 2, viewY, BAR, viewH);
        entryItemsBar.content(rows * gridCell + 2, viewH);
        entryItemsBar.render(g, theme);
        g.disableScissor();
    }

    /** Flips Totals ↔ Layout (a scroll position means nothing in the other
     *  mode). Per client, read-only — nothing is sent to the server. */
    private void toggleEntryLayout(boolean available) {
        if (available) {
            entryLayoutView = !entryLayoutView;
            entryItemsBar.reset();
        }
    }

    /** One slot of the items view, without {@link #drawSlot}'s drag-source
     *  side effects. The id is whatever string the log line held —
     *  unknown ids render a barrier tagged with the raw id in its tooltip. */
    private void drawEntryItemSlot(GuiGraphicsExtractor g, String itemId, int count,
                                   int sx, int sy, int cellSize, int scale, int mx, int my, Rect clip) {
        CaravanDraw.slot(g, theme, sx, sy, cellSize);
        Identifier id = Identifier.tryParse(itemId);
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        boolean known = item.isPresent();
        // The icon shows the logged count.
        ItemStack stack = new ItemStack(known ? item.get() : Items.BARRIER, Math.max(1, count));
        drawItemInCell(g, stack, sx, sy, cellSize, scale);
        // The tooltip needs the pointer inside the visible view as well as the cell. Otherwise a
        // slot scrolled under the edge could show one.
        if (!dragging && inside(mx, my, sx, sy, cellSize, cellSize) && clip.has(mx, my)) {
            if (known) {
                g.setTooltipForNextFrame(font, stack, mx, my);
            } else {
                g.setTooltipForNextFrame(font, Component.literal(itemId + "  ×" + count), mx, my);
            }
        }
    }

    /** Online players matching the trust box, minus those already trusted. */
    private void prepareTrustSuggestions(CaravanClientState.ClaimView sel, int anchorX, int anchorY, int anchorW) {
        Set<UUID> already = new HashSet<>();
        // Entries without an id can't be matched against the tab list, so they are not excluded.
        for (CaravanClientState.TrustedEntry t : sel.trusted()) if (t.id() != null) already.add(t.id());
        prepareOnlineSuggestions(trustBox, already, anchorX, anchorY, anchorW);
    }

    /** Online players matching the history player filter. */
    private void prepareHistorySuggestions(int anchorX, int anchorY, int anchorW) {
        prepareOnlineSuggestions(historyPlayerBox, Set.of(), anchorX, anchorY, anchorW);
    }

    /**
     * Online players (from the tab list) matching what's typed in
     * {@code box} (empty = all), minus {@code exclude} and yourself: up to 6
     * rows, queued for drawing at the end of this frame. Only while the box
     * has focus.
     */
    private void prepareOnlineSuggestions(EditBox box, Set<UUID> exclude, int anchorX, int anchorY, int anchorW) {
        trustCandidates.clear();
        trustSuggestActive = false;
        suggestTarget = box;
        // suggestTarget is set even on this early return. Without focus, a live connection and a
        // player there are no suggestions.
        if (box == null || !box.isFocused() || minecraft == null
                || minecraft.getConnection() == null || minecraft.player == null) return;
        String q = box.getValue().trim().toLowerCase(Locale.ROOT);
        UUID self = minecraft.player.getUUID();
        for (PlayerInfo info : minecraft.getConnection().getListedOnlinePlayers()) {
            UUID id = info.getProfile().id();
            String nm = info.getProfile().name();
            // Entries missing an id or name are skipped, as are you and any excluded player.
            if (id == null || nm == null || id.equals(self) || exclude.contains(id)) continue;
            // Case-insensitive substring match. An empty query lists everyone, up to the cap.
            if (!q.isEmpty() && !nm.toLowerCase(Locale.ROOT).contains(q)) continue;
            trustCandidates.add(new CaravanClientState.TrustedEntry(id, nm));
            // At most 6 rows, taken in tab-list order.
            if (trustCandidates.size() >= 6) break;
        }
        trustAnchorX = anchorX;
        trustAnchorY = anchorY;
        trustAnchorW = anchorW;
        trustSuggestActive = !trustCandidates.isEmpty();
    }

    /** Draws the suggestion rows above everything else; clicking one fills
     *  the list's own target box. */
    private void drawTrustSuggestions(GuiGraphicsExtractor g, int mx, int my) {
        trustSuggests.clear();
        if (!trustSuggestActive) return;
        // The dropdown moves to a later stratum, so it draws over every panel drawn before it this
        // frame.
        g.nextStratum();
        int rowH = 12, n = trustCandidates.size();
        int boxH = n * rowH + 2, x = trustAnchorX, y = trustAnchorY, w = trustAnchorW;
        g.fill(x - 1, y - 1, x + w + 1, y + boxH + 1, theme.outline());
        CaravanDraw.recessed(g, theme, x, y, w, boxH);
        for (int i = 0; i < n; i++) {
            CaravanClientState.TrustedEntry cand = trustCandidates.get(i);
            int ry = y + 1 + i * rowH;
            if (inside(mx, my, x, ry, w, rowH)) g.fill(x, ry, x + w, ry + rowH, theme.btnHoverBg());
            PlayerHeads.render(g, cand.id(), cand.name(), x + 2, ry + 2, 8);
            g.text(font, ellipsize(cand.name(), w - 16), x + 13, ry + 2,
                    theme.textStrong(), theme.bodyShadow());
            trustSuggests.add(new Suggest(x, ry, w, rowH, cand.id(), cand.name()));
        }
    }

    /* ---- shared item rendering --------------------------------------- */

    private void drawSlot(GuiGraphicsExtractor g, int x, int y, ItemStack stack, boolean picker, Rect clip) {
        CaravanDraw.slot(g, theme, x, y, cell);
        if (stack.isEmpty()) return;
        drawItemInCell(g, stack, x, y);
        // A slot only becomes a drag source when it lies wholly inside the clip. A half-scrolled
        // slot draws, but it can't be picked up.
        boolean fullyInside = y >= clip.y() && y + cell <= clip.y() + clip.h()
                && x >= clip.x() && x + cell <= clip.x() + clip.w();
        if (fullyInside) sources.add(new DragSource(x, y, cell, cell, stack, picker));
    }

    private void drawItem(GuiGraphicsExtractor g, ItemStack stack, int x, int y) {
        g.item(stack, x, y);
        g.itemDecorations(font, stack, x, y);
    }

    /** Draws a 16px item sprite centred in a (possibly larger) cell; at a
     *  bigger scale the pose is scaled so it stays crisp. */
    private void drawItemInCell(GuiGraphicsExtractor g, ItemStack stack, int cellX, int cellY) {
        drawItemInCell(g, stack, cellX, cellY, cell, spriteScale);
    }

    private void drawItemInCell(GuiGraphicsExtractor g, ItemStack stack, int cellX, int cellY,
                                int cellSize, int scale) {
        int spriteSize = 16 * scale;
        // Centres the sprite in the cell. For example, cell 27 at scale 1 gives an offset of 5.
        // Cell 36 at scale 2 gives 2.
        int ix = cellX + (cellSize - spriteSize) / 2;
        int iy = cellY + (cellSize - spriteSize) / 2;
        if (scale == 1) {
            drawItem(g, stack, ix, iy);
            return;
        }
        // Pose is pushed and popped around the scale, so later draws are unaffected.
        g.pose().pushMatrix();
        g.pose().translate(ix, iy);
        g.pose().scale(scale, scale);
        drawItem(g, stack, 0, 0);
        g.pose().popMatrix();
    }

    private void drawDragGhost(GuiGraphicsExtractor g, int mx, int my) {
        if (!dragging || dragStack.isEmpty()) return;
        g.nextStratum();
        g.item(dragStack, mx - 8, my - 8);
        g.itemDecorations(font, dragStack, mx - 8, my - 8);
        g.outline(mx - 9, my - 9, SLOT, SLOT, theme.accent());
    }

    /* ---- widgets ------------------------------------------------------ */

    private boolean button(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, int color,
                           int mx, int my, ClickAction action) {
        boolean hov = inside(mx, my, x, y, w, h);
        CaravanDraw.button(g, theme, x, y, w, h, hov);
        CaravanDraw.centered(g, font, theme, label, x, y, w, h, color, true);
        // Unclipped buttons always register their full rectangle. Use clippedButton for anything
        // inside a scrolling list.
        hits.add(new Hit(x, y, w, h, action));
        return hov;
    }

    private boolean clippedButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, int color,
                                  int mx, int my, Rect clip, ClickAction action) {
        // Hover also needs the pointer inside the clip, so a button scrolled out of view never
        // lights up.
        boolean hov = inside(mx, my, x, y, w, h) && clip.has(mx, my);
        CaravanDraw.button(g, theme, x, y, w, h, hov);
        CaravanDraw.centered(g, font, theme, label, x, y, w, h, color, true);
        addClippedHit(x, y, w, h, clip, action);
        return hov;
    }

    private void addClippedHit(int x, int y, int w, int h, Rect clip, ClickAction action) {
        // The hit is trimmed to the clip rectangle. For example, a button half scrolled out of the
        // list keeps only its visible half, and it is dropped if nothing is left.
        int cx0 = Math.max(x, clip.x()), cy0 = Math.max(y, clip.y());
        int cx1 = Math.min(x + w, clip.x() + clip.w()), cy1 = Math.min(y + h, clip.y() + clip.h());
        if (cx1 > cx0 && cy1 > cy0) hits.add(new Hit(cx0, cy0, cx1 - cx0, cy1 - cy0, action));
    }

    /* ---- input -------------------------------------------------------- */

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();

        // A suggestion click fills the list's target box. Runs before the
        // widgets, so this click can't also focus something else.
        if (trustSuggestActive && suggestTarget != null) {
            for (Suggest s : trustSuggests) {
                if (s.has(mx, my)) {
                    suggestTarget.setValue(s.name());
                    suggestTarget.setFocused(true);
                    trustSuggestActive = false;
                    return true;
                }
            }
        }
        // Focused widgets (the EditBoxes registered with addWidget) get the click before the
        // scrollbars, the hits and the drag sources.
        if (super.mouseClicked(event, doubleClick)) return true;

        // Scrollbars come before the hit list, so a click on a bar never also triggers a row drawn
        // beneath it.
        for (CaravanScrollbar bar : bars()) {
            if (bar.mouseClicked(mx, my)) {
                // Only a bar that started a thumb drag is captured for the following drag and
                // release events. A plain track click is fully handled here.
                if (bar.dragging()) activeBar = bar;
                return true;
            }
        }

        // Walk the hits newest-first, so whatever was registered last in the frame wins an
        // overlap. Buttons added after a row's own hit take the click before the row does. Only
        // one action runs per click.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (h.has(mx, my)) {
                h.action().run();
                return true;
            }
        }

        if (event.button() == 0) {
            for (int i = sources.size() - 1; i >= 0; i--) {
                DragSource s = sources.get(i);
                if (s.has(mx, my)) {
                    pendingStack = s.stack();
                    pendingPicker = s.picker();
                    pressX = mx;
                    pressY = my;
                    dragging = false;
                    return true;
                }
            }
        }
        return false;
    }

    private CaravanScrollbar activeBar;

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (activeBar != null) {
            activeBar.mouseDragged(event.y());
            return true;
        }
        if (!pendingStack.isEmpty()) {
            // The drag only starts once the pointer has moved more than 4px in Manhattan distance,
            // so a small jitter still counts as a click. For example, 3px right and 2px down is 5,
            // which starts a drag.
            if (!dragging && Math.abs(event.x() - pressX) + Math.abs(event.y() - pressY) > 4) {
                dragging = true;
                dragStack = pendingStack;
            }
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        double mx = event.x(), my = event.y();

        if (activeBar != null) {
            activeBar.mouseReleased();
            activeBar = null;
            return true;
        }

        // Captured before the reset below, so the release is still consumed when a press on a drag
        // source ends it.
        boolean wasInteracting = dragging || !pendingStack.isEmpty();
        if (dragging && !dragStack.isEmpty()) {
            // Only the last-registered drop target under the pointer receives the rule. The rule
            // is the item's registry id.
            for (int i = drops.size() - 1; i >= 0; i--) {
                DropTarget d = drops.get(i);
                if (d.has(mx, my)) {
                    send("filter.addrule", d.filter(), itemId(dragStack), 0);
                    break;
                }
            }
        } else if (!pendingStack.isEmpty() && pendingPicker) {
            if (showingEdit && !editing.isEmpty()) {
                send("filter.addrule", editing, itemId(pendingStack), 0);
            }
        }
        pendingStack = ItemStack.EMPTY;
        dragStack = ItemStack.EMPTY;
        dragging = false;
        if (wasInteracting) return true;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Focused widgets get the wheel first. After that, at most one region scrolls and the
        // event is always consumed.
        if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        // The queue view is set to an empty Rect while the items view replaces it. The wheel
        // therefore falls through to entryItemsView, and neither list steals the other's scroll.
        if (queueView.has(mouseX, mouseY)) queueBar.wheel(scrollY);
        else if (entryItemsView.has(mouseX, mouseY)) entryItemsBar.wheel(scrollY);
        else if (rightTab == RightTab.ADMIN) {
            if (adminView.has(mouseX, mouseY)) adminBar.wheel(scrollY);
        } else if (rightTab == RightTab.CLAIMS) {
            if (claimView.has(mouseX, mouseY)) claimBar.wheel(scrollY);
        } else if (showingEdit) {
            if (ruleView.has(mouseX, mouseY)) ruleBar.wheel(scrollY);
            else if (matchExpanded && matchView.has(mouseX, mouseY)) matchBar.wheel(scrollY);
            else if (pickerView.has(mouseX, mouseY)) pickerBar.wheel(scrollY);
        } else if (filterView.has(mouseX, mouseY)) {
            filterBar.wheel(scrollY);
        }
        return true;
    }

    /**
     * The bar order here decides which bar claims a click where two of them overlap. The left bar
     * comes first in every tab, and it is the items-view bar whenever that view replaces the
     * queue.
     */
    private CaravanScrollbar[] bars() {
        if (rightTab == RightTab.ADMIN) return new CaravanScrollbar[]{
                entryItemsActive() ? entryItemsBar : queueBar, adminBar};
        if (rightTab == RightTab.CLAIMS) return new CaravanScrollbar[]{queueBar, claimBar};
        if (showingEdit) {
            // Collapsed matches = no hidden third region behind the click.
            return matchExpanded
                    ? new CaravanScrollbar[]{queueBar, ruleBar, matchBar, pickerBar}
                    : new CaravanScrollbar[]{queueBar, ruleBar, pickerBar};
        }
        return new CaravanScrollbar[]{queueBar, filterBar};
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /* ---- semantics + helpers ------------------------------------------ */

    private void toggle(int index) {
        if (!expanded.remove(index)) expanded.add(index);
    }

    private void openEdit(String name) {
        editing = name;
        editingOpen = true;
        setFocused(null);
    }

    private void closeEdit() {
        editingOpen = false;
        setFocused(null);
    }

    /** Deleting via the list: leave the editor closed (don't try to re-open
     *  the name that's gone). */
    private void deleteFilter(String name) {
        if (editingOpen && name.equals(editing)) editingOpen = false;
        send("filter.delete", name, "", 0);
    }

    private void newFilter() {
        String base = "custom";
        String name = base;
        int n = 2;
        while (find(name) != null) name = base + (n++);
        send("filter.create", name, "", 0);
        // The editor opens before the server confirms. If the next update lacks this name,
        // onStateUpdated closes it again.
        editing = name;
        editingOpen = true;
    }

    private void addAdvancedRule() {
        String v = advanced.getValue().trim();
        if (!v.isBlank() && !editing.isEmpty()) {
            send("filter.addrule", editing, v, 0);
            advanced.setValue("");
        }
    }

    private void selectClaim(String name) {
        // Clicking the selected claim again deselects it.
        selectedClaim = selectedClaim.equals(name) ? "" : name;
        setFocused(null);
    }

    private void deleteClaim(String name) {
        if (selectedClaim.equals(name)) selectedClaim = "";
        send("claim.delete", name, "", 0);
    }

    private void submitTrust() {
        String player = trustBox.getValue().trim();
        // Trusting needs both a name and a selected claim. The box is only cleared once sent.
        if (!player.isEmpty() && !selectedClaim.isEmpty()) {
            send("claim.trust", selectedClaim, player, 0);
            trustBox.setValue("");
        }
    }

    private void createClaim() {
        String name = claimNameBox.getValue().trim();
        int radius;
        try {
            radius = Integer.parseInt(claimRadiusBox.getValue().trim());
        } catch (NumberFormatException e) {
            radius = 16;
        }
        // Unparseable input, 0 or a negative radius all fall back to 16.
        if (radius <= 0) radius = 16;
        send("claim.create", name, "", radius);
        claimNameBox.setValue("");
    }

    private String activeOrFirst() {
        if (!CaravanClientState.activeFilter.isEmpty()
                && find(CaravanClientState.activeFilter) != null) {
            return CaravanClientState.activeFilter;
        }
        return CaravanClientState.filters.isEmpty() ? "" : CaravanClientState.filters.get(0).name();
    }

    private int queueCount() {
        // With no chest views synced yet, the bare queue size is shown instead.
        return CaravanClientState.chests.isEmpty()
                ? CaravanClientState.queue.size() : CaravanClientState.chests.size();
    }

    private String modeNote(int level) {
        if (level <= 0) return "Hold your enchanted " + selectItemName() + " to change paste mode.";
        if (level == 1) return "Existing only needs Portage II \u00b7 Filter needs Portage III";
        if (level == 2) return "Filter mode unlocks at Portage III";
        return "";
    }

    /** Tooltip line for a mode button the portage level doesn't unlock yet. */
    private String modeLockReason(PasteMode m) {
        if (CaravanClientState.level <= 0) {
            return "Hold your enchanted " + selectItemName() + " to change paste mode.";
        }
        return m.display() + " mode needs Portage " + roman(m.minLevel()) + ".";
    }

    /** Readable name of the current effective select item. */
    private String selectItemName() {
        return new ItemStack(CaravanClientState.effectiveSelectItem()).getHoverName().getString();
    }

    private CaravanClientState.ClaimView selectedClaimView() {
        if (selectedClaim.isEmpty()) return null;
        for (CaravanClientState.ClaimView c : CaravanClientState.claims) if (c.name().equals(selectedClaim)) return c;
        return null;
    }

    private static Optional<Item> resolveItem(String rule) {
        Identifier id = Identifier.tryParse(rule);
        if (id == null) return Optional.empty();
        return BuiltInRegistries.ITEM.getOptional(id);
    }

    private static String itemId(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // An item with no registry key becomes "".
        return id == null ? "" : id.toString();
    }

    private static CaravanClientState.FilterView find(String name) {
        for (CaravanClientState.FilterView f : CaravanClientState.filters) if (f.name().equals(name)) return f;
        return null;
    }

    private static String shortDim(String dim) {
        int colon = dim.indexOf(':');
        // Namespace dropped. The three vanilla dimensions get names, so "minecraft:the_nether"
        // becomes "Nether" and "mymod:sky" becomes "sky".
        String path = colon >= 0 ? dim.substring(colon + 1) : dim;
        return switch (path) {
            case "overworld" -> "Overworld";
            case "the_nether" -> "Nether";
            case "the_end" -> "End";
            default -> path;
        };
    }

    private String ellipsize(String s, int maxWidth) {
        if (maxWidth <= 0) return "";
        if (font.width(s) <= maxWidth) return s;
        // Room is kept for the "..." so the result never exceeds maxWidth. A width of 0 or less
        // gives "".
        return font.plainSubstrByWidth(s, Math.max(0, maxWidth - font.width("...")), false) + "...";
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static void send(String action, String a, String b, int index) {
        // Nothing is sent when the server can't receive this payload type.
        if (ClientPlayNetworking.canSend(CaravanActionPayload.TYPE)) {
            ClientPlayNetworking.send(new CaravanActionPayload(action, a, b, index));
        }
    }

    /**
     * Only 1 to 3 get numerals. Anything else prints as digits.
     */
    private static String roman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(n);
        };
    }
}
