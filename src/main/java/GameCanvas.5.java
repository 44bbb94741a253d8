import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {

    // 预先计算出字体高度，供反复绘制文字时快速使用。
    public static int fontHeight = GameCanvas.gameFont.getHeight();
    protected static final byte CATEGORY_ALL = 2;
    protected static final byte CATEGORY_SPECIAL = 7;
    GameData gameData;
    int baseX = 32;
    int baseY = 58;
    byte selectedSlot;
    byte invTab;
    // 当前选中角色在队伍或目标列表中的位置。
    byte charIndex;
    boolean usedForAll;
    boolean skillChanged;
    boolean flagB;
    byte pageIndex;
    byte skillIndex;
    boolean flagA;
    static boolean flagSkillUpgrade = false;
    static byte scrollIndex = 15;
    static int Pages;
    int itemPageSize = 9;
    byte[][] frameRects = {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}};
    static int itemCursor;
    int frameCounter = 0;
    int pendingMode;

    private void applySelectedItem() {
        // Column 2 of a slot holds the index into GameData.items.
        switch (GameData.items[GameData.slots[selectedSlot][2]].type) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 9:
            case 10:
                // These types need a target, so the cursor resets to the first member and
                // usedForAll is cleared until the player confirms.
                changeState((byte) 28);
                charIndex = 0;
                usedForAll = false;
                break;
            case 6: {
                byte category = GameData.items[GameData.slots[selectedSlot][2]].category;
                // 指定人物专用的物品只作用于队伍中固定位置的成员。
                if (category == 10 && isInParty(0)) {
                    applySkillEffect(GameData.party[0], GameData.items[GameData.slots[selectedSlot][2]]);
                    if (skillChanged) {
                        this.gameData.refreshSlot(GameData.slots, selectedSlot, 1, (byte) 25, true);
                    }
                    break;
                }
                if (category == 11 && isInParty(1)) {
                    applySkillEffect(GameData.party[1], GameData.items[GameData.slots[selectedSlot][2]]);
                    if (skillChanged) {
                        this.gameData.refreshSlot(GameData.slots, selectedSlot, 1, (byte) 25, true);
                    }
                    break;
                }
                if (category == 12 && isInParty(2)) {
                    applySkillEffect(GameData.party[2], GameData.items[GameData.slots[selectedSlot][2]]);
                    if (skillChanged) {
                        this.gameData.refreshSlot(GameData.slots, selectedSlot, 1, (byte) 25, true);
                    }
                    break;
                }
                if (category == 1) {
                    changeState((byte) 28);
                    charIndex = 0;
                    usedForAll = false;
                    break;
                }
                startScroll(new String[]{"\u8be5\u4eba\u7269\u4e0d\u5728\u961f\u4f0d\u4e2d"});
                break;
            }
            case 11: {
                byte itemId = GameData.slots[selectedSlot][2];
                // Recipes 62 to 83 need flag 205 and 84 to 106 need flag 206, and they always act
                // on party position 0.
                if (GameFlags.flags[205] == 1 && itemId >= 62 && itemId <= 83) {
                    applySkillEffect(GameData.party[0], GameData.items[GameData.slots[selectedSlot][2]]);
                    break;
                }
                if (GameFlags.flags[206] == 1 && itemId >= 84 && itemId <= 106) {
                    applySkillEffect(GameData.party[0], GameData.items[GameData.slots[selectedSlot][2]]);
                    break;
                }
                startScroll(new String[]{"\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528\u6b64\u914d\u65b9"});
                break;
            }
            default:
                break;
        }
    }

    private void confirmSkillChange(int x, int y, int layer) {
        byte groupType = GameData.items[GameData.slots[selectedSlot][2]].category;
        drawPartySlots(x, y, groupType, layer);
        // usedForAll is read once before applying; applySkillEffect clears it, but the group loop
        // still reaches every member.
        if (usedForAll) {
            // 根据目标类型决定作用于单个成员还是全体成员。
            if (groupType == 1) {
                applySkillEffect(GameData.party[GameData.activeMembers[charIndex]], GameData.items[GameData.slots[selectedSlot][2]]);
            } else if (groupType == 2) {
                // 按已有集合、数组或索引范围逐项处理，避免遍历越界或漏掉元素。
                for (int i = 0; i < GameData.activeMembers.length; i++) {
                    applySkillEffect(GameData.party[GameData.activeMembers[i]], GameData.items[GameData.slots[selectedSlot][2]]);
                }
            }
            // 技能书只有在确实学会或升级时才消耗。
            if (GameData.items[GameData.slots[selectedSlot][2]].type == 6) {
                if (skillChanged) {
                    this.gameData.refreshSlot(GameData.slots, selectedSlot, 1, (byte) 25, true);
                }
            } else {
                // The slot is refreshed once after all targets, even for a group item. For a skill
                // book, skillChanged comes from the last member processed.
                this.gameData.refreshSlot(GameData.slots, selectedSlot, 1, (byte) 25, true);
            }
        }
    }

    private void drawPartySlots(int x, int y, int mode, int layer) {
        int bagX = 15 + 40;
        int bagY = 27 + 58;
        drawBackdrop(layer);
        for (int i = 0; i < GameData.activeMembers.length; i++) {
            Painter.drawImage(256, x + bagX - 15, y + bagY + i * 57, 20, (byte) 0, layer);
            Painter.drawRegion(GameData.party[GameData.activeMembers[i]].portrait, 192, 0, x + bagX + 90, y + bagY + 21 + i * 57, 13, 14, 1, 1, layer);
            drawPortrait(GameData.party[GameData.activeMembers[i]], x + bagX - 5, y + bagY + 2 + i * 57, 0, layer);
            drawStatBars(x + bagX + 64, y + bagY + 22 + i * 57, 1, GameData.party[GameData.activeMembers[i]].hp, GameData.party[GameData.activeMembers[i]].maxHp, layer);
            drawStatBars(x + bagX + 64, y + bagY + 34 + i * 57, 2, GameData.party[GameData.activeMembers[i]].mp, GameData.party[GameData.activeMembers[i]].maxMp, layer);
        }
        // 根据目标类型决定高亮哪些栏位。
        if (mode == 1) {
            drawFramedPanel(x + bagX - 15, y + bagY + charIndex * 57, 155, 48, layer, 1, 0, true);
        } else if (mode == 10) {
            drawFramedPanel(x + bagX - 15, y + bagY, 155, 48, layer, 1, 0, true);
        } else if (mode == 11) {
            drawFramedPanel(x + bagX - 15, y + bagY + 57, 155, 48, layer, 1, 0, true);
        } else if (mode == 12) {
            drawFramedPanel(x + bagX - 15, y + bagY + 114, 155, 48, layer, 1, 0, true);
        } else if (mode == 2) {
            for (int f = 0; f < GameData.activeMembers.length; f++) {
                drawFramedPanel(x + bagX - 15, y + bagY + f * 57, 155, 48, layer, 1, 0, true);
            }
            return;
        }
    }

    public void applySkillEffect(FrameTimer character, Item skill) {
        switch (skill.type) {
            case 0:
                character.hp += this.gameData.calcHeal(skill.param, character.maxHp, skill.cooldown);
                break;
            case 1:
                character.mp += this.gameData.calcHeal(skill.param, character.maxMp, skill.cooldown);
                break;
            case 2:
                // For this type param is the hp gain and cooldown the mp gain.
                character.hp += skill.param;
                character.mp += skill.cooldown;
                break;
            case 5:
                // 永久提升人物的某项属性。
                switch (skill.param) {
                    case 1:
                        StatTable.values[character.id][1] += skill.cooldown;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + skill.cooldown + "\u70b9\u751f\u547d"});
                        break;
                    case 2:
                        StatTable.values[character.id][2] += skill.cooldown;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + skill.cooldown + "\u70b9\u5185\u529b"});
                        break;
                    case 3:
                        StatTable.values[character.id][7] += skill.cooldown;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + skill.cooldown + "\u70b9\u95ea\u907f"});
                        break;
                    case 4:
                        StatTable.values[character.id][8] += skill.cooldown;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + skill.cooldown + "\u70b9\u53cd\u51fb"});
                        break;
                    case 5:
                        StatTable.values[character.id][10] += skill.cooldown;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + skill.cooldown + "\u70b9\u8fde\u51fb"});
                        break;
                    case 6:
                        StatTable.values[character.id][6] += skill.cooldown;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + skill.cooldown + "\u70b9\u66b4\u51fb"});
                        break;
                    case 7:
                        StatTable.values[character.id][9] += skill.cooldown;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + skill.cooldown + "\u70b9\u53cd\u5f39"});
                        break;
                    case 8:
                        StatTable.values[character.id][11] += skill.cooldown;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + skill.cooldown + "\u70b9\u5438\u8840"});
                        break;
                    default:
                        break;
                }
                // Stats are recomputed after the table changes; an unknown param still recomputes
                // but changes nothing.
                character.refreshStats();
                break;
            case 6:
                // Skills 47 to 50 are taught once; skillChanged reports whether the character
                // actually learned one, and the caller only refreshes the slot when it did.
                if (skill.param >= 47 && skill.param <= 50) {
                    for (int i = 0; i < character.skills.length; i++) {
                        if (character.skills[i] != skill.param) {
                            // 学习技能等操作在这里区分与提示。
                            flagB = false;
                        } else {
                            flagB = true;
                            break;
                        }
                    }
                    if (flagB) {
                        startScroll(new String[]{character.name + "\u5df2\u7ecf\u5b66\u4f1a" + GameData.skillDefs[skill.param].symbol});
                        skillChanged = false;
                        flagB = true;
                    } else {
                        GameData.grantSkill(character, skill.param);
                        startScroll(new String[]{character.name + "\u5b66\u4f1a" + GameData.skillDefs[skill.param].symbol});
                        skillChanged = true;
                        flagB = false;
                    }
                    break;
                }
                if (skill.cooldown == 0) {
                    GameData.grantSkill(character, skill.param);
                    startScroll(new String[]{character.name + "\u5b66\u4f1a" + GameData.skillDefs[skill.param].symbol});
                    skillChanged = true;
                    // A taught skill below 47 sets the item to level 1, so its next use upgrades
                    // instead of teaching again.
                    if (skill.param < 47) skill.cooldown++;
                    break;
                }
                // Skills in neither range and with a nonzero level get only the mismatch message.
                if (isBasicSkill(skill)) {
                    if (skill.cooldown < 4) {
                        // 把人物身上的旧等级技能替换为下一级。
                        for (int i = 0; i < character.skills.length; i++) {
                            if (character.skills[i] == skill.param) {
                                character.skills[i] = (byte) (skill.param + 1);
                            }
                        }
                        // The item itself moves to the next tier, so its stored level lives on the
                        // shared item entry. With param 8 and cooldown 1, the character's skill 8
                        // becomes 9 and the item ends at param 9, cooldown 2; it stops at param
                        // 11, cooldown 4.
                        skill.cooldown++;
                        skill.param++;
                        startScroll(new String[]{GameData.skillDefs[skill.param].symbol + "\u5347\u5230" + skill.cooldown + "\u7ea7"});
                        skillChanged = true;
                        break;
                    }
                    skillChanged = false;
                    startScroll(new String[]{"\u8be5\u6280\u80fd\u5df2\u6ee1\u7ea7"});
                    break;
                }
                if (isAdvancedSkill(skill)) {
                    if (skill.cooldown < 3) {
                        for (int i = 0; i < character.skills.length; i++) {
                            if (character.skills[i] == skill.param) {
                                character.skills[i] = (byte) (skill.param + 1);
                            }
                        }
                        skill.cooldown++;
                        skill.param++;
                        startScroll(new String[]{GameData.skillDefs[skill.param].symbol + "\u5347\u5230" + skill.cooldown + "\u7ea7"});
                        skillChanged = true;
                        break;
                    }
                    skillChanged = false;
                    startScroll(new String[]{"\u8be5\u6280\u80fd\u5df2\u6ee1\u7ea7"});
                    break;
                }
                startScroll(new String[]{"\u76ee\u6807\u4e0d\u7b26\u5408"});
                break;
            case 9:
                // Order matters: mp gains cooldown percent of hp before hp drops by param percent,
                // so both use the old hp. With hp 200, cooldown 50 and param 20, mp gains 100 and
                // hp ends at 160; integer division truncates.
                character.mp = (int) (character.mp + (character.hp * skill.cooldown / 100));
                character.hp = (int) (character.hp - (character.hp * skill.param / 100));
                break;
            case 10:
                // Mirror of type 9: hp gains cooldown percent of the old mp, then mp loses param
                // percent of it.
                character.hp = (int) (character.hp + (character.mp * skill.cooldown / 100));
                character.mp = (int) (character.mp - (character.mp * skill.param / 100));
                break;
            case 11:
                // cooldown selects the applyAction mode, and param is narrowed to a byte.
                switch (skill.cooldown) {
                    case 0: {
                        this.gameData.applyAction((byte) 0, (byte) skill.param, skill);
                        character.hp = (int) Math.min(character.hp, character.maxHp);
                        character.mp = (int) Math.min(character.mp, character.maxMp);
                        usedForAll = false;
                        return;
                    }
                    case 1: {
                        this.gameData.applyAction((byte) 1, (byte) skill.param, skill);
                        character.hp = (int) Math.min(character.hp, character.maxHp);
                        character.mp = (int) Math.min(character.mp, character.maxMp);
                        usedForAll = false;
                        return;
                    }
                    default: {
                        character.hp = (int) Math.min(character.hp, character.maxHp);
                        character.mp = (int) Math.min(character.mp, character.maxMp);
                        usedForAll = false;
                        return;
                    }
                }
            default:
                break;
        }
        // Every path ends by capping hp and mp at their maxima and clearing usedForAll, so one
        // confirmation applies an effect only once.
        character.hp = (int) Math.min(character.hp, character.maxHp);
        character.mp = (int) Math.min(character.mp, character.maxMp);
        usedForAll = false;
    }

    // 可升到四级的技能编号范围。
    boolean isBasicSkill(Item skill) {
        // Basic chains cover ids 1 to 4, 8 to 11, 16 to 23, 27 to 30, 32 to 39 and 43 to 46; each
        // step is one id higher.
        if (((skill.param >= 0x8) && (skill.param < 0xc)) || ((skill.param >= 0x1) && (skill.param < 0x5))
            || ((skill.param >= 0x10) && (skill.param < 0x18)) || ((skill.param >= 0x1b) && (skill.param < 0x1f))
            || ((skill.param >= 0x20) && (skill.param < 0x28)) || ((skill.param >= 0x2b) && (skill.param < 0x2f))) {
            return true;
        }
        return false;
    }

    // 可升到三级的技能编号范围。
    boolean isAdvancedSkill(Item skill) {
        // Advanced ranges are 5 to 7, 24 to 26 and 40 to 42.
        if (((skill.param >= 0x5) && (skill.param < 0x8)) || ((skill.param >= 0x18) && (skill.param < 0x1b)) || ((skill.param >= 0x28) && (skill.param < 0x2b))) {
            return true;
        }
        return false;
    }

    boolean canApplySkill(Item skill, FrameTimer character) {
        // 全体恢复类物品：队伍已全满时不可使用。
        if ((skill.category == 2) && (skill.type == 0) || (skill.category == 2) && (skill.type == 1) || (skill.category == 2) && (skill.type == 2)) {
            int hp = 0;
            int mp = 0;
            int hpmax = 0;
            int mpmax = 0;
            // 按已有集合、数组或索引范围逐项处理，避免遍历越界或漏掉元素。
            for (int i = 0; i < GameData.activeMembers.length; i++) {
                hp += GameData.party[GameData.activeMembers[i]].hp;
                mp += GameData.party[GameData.activeMembers[i]].mp;
                hpmax += GameData.party[GameData.activeMembers[i]].maxHp;
                mpmax += GameData.party[GameData.activeMembers[i]].maxMp;
            }
            // Party totals are compared, so the item is refused only when the whole party is full;
            // type 2 needs both hp and mp full.
            if (hpmax == hp && skill.type == 0) {
                return false;
            } else if (mpmax == mp && skill.type == 1) {
                return false;
            } else if (mpmax == mp && hpmax == hp && skill.type == 2) {
                return false;
            } else {
                return true;
            }
        }
        // Types 0 and 10 restore hp, 1 and 9 restore mp; any other type is always allowed.
        switch (skill.type) {
            case 0:
            case 10:
                if (character.hp == character.maxHp) {
                    return false;
                }
                break;
            case 1:
            case 9:
                if (character.mp == character.maxMp) {
                    return false;
                }
                break;
        }
        return true;
    }

    public void drawFramedPanel(int x, int y, int width, int height, int layer, int style, int color, boolean corners) {
        short[] ids = new short[]{268, 269};
        if (corners) {
            // 只在四个角绘制边框图块。
            Painter.drawImage(ids[style], x - 2, y - 2, 20, (byte) 0, layer);
            Painter.drawImage(ids[style], x + width - 2 - 4, y - 2, 20, (byte) 1, layer);
            Painter.drawImage(ids[style], x - 2, y + height - 2 - 4, 20, (byte) 2, layer);
            Painter.drawImage(ids[style], x + width - 2 - 4, y + height - 2 - 4, 20, (byte) 3, layer);
        } else {
            Painter.drawStyledBox((byte) 0, x, y, width, height, 2, 2, true, 20, color, layer);
        }
    }

    void drawCharacterPanel(FrameTimer character, int x, int y, int layer, boolean compact) {
        drawPanel((short) 265, frameRects, x + baseX + 15, y + baseY + 22, 146, 162, 15062383, layer, false);
        Painter.drawFilledBox((byte) 1, x + baseX + 30, y + baseY + 35, 120, 140, true, 20, 14582580, layer);
        drawPanel((short) 264, frameRects, x + baseX + 23, y + baseY + 122, 130, 55, 15062383, layer, false);
        drawSkillList(character, x + baseX, y + baseY + 60, layer, compact);
    }

    // 绘制人物技能列表及选中技能的说明文字。
    void drawSkillList(FrameTimer character, int x, int y, int layer, boolean compact) {
        // Description pages hold two lines each, overriding the field's default of 9.
        int n = 5;
        itemPageSize = 2;
        skillIndex = 0;
        // Without a skill list nothing is drawn and flagA stays false; skillIndex keeps the skill
        // count for later use.
        if (character.skills == null) {
            flagA = false;
            return;
        }
        skillIndex = (byte) character.skills.length;
        // The list shows 4 skills per page when compact and 3 otherwise. With pageIndex 5 and 3
        // rows, skills 3 to 5 are shown and row 2 is highlighted.
        int index100 = compact ? 4 : 3;
        String[] ss;
        if (pageIndex != -1) {
            flagA = this.gameData.canLearnSkill(character, GameData.skillDefs[character.skills[pageIndex]], compact);
            drawFramedPanel(x + 28, compact ? (y - 28 + 22 * (pageIndex % index100)) : (y - 6 + 22 * (pageIndex % index100)), 120, 20, layer, -1, 7480593, false);
            Painter.drawImage(188, x + 114, compact ? (y - 11 + 22 * (pageIndex % index100)) : (y + 12 + 22 * (pageIndex % index100)), 36, (byte) 0, layer);
            Painter.drawRegion(GameData.skillDefs[character.skills[pageIndex]].iconIndex, 194, 0, x + 128, compact ? (y - 13 + 22 * (pageIndex % index100)) : (y + 10 + 22 * (pageIndex % index100)), 6, 7, 1, 3, layer);
            // Skills 14 and 12 get an extra icon segment.
            if (character.skills[pageIndex] == 14 || character.skills[pageIndex] == 12) {
                Painter.drawImageRegion(194, x + 142, compact ? (y - 13 + 22 * (pageIndex % index100)) : (y + 10 + 22 * (pageIndex % index100)), 66, 0, 6, 7, 36, (byte) 0, layer);
            }
            ss = splitText(GameData.skillDefs[character.skills[pageIndex]].text, n);
            // Page count rounds up, so 5 lines make 3 pages.
            Pages = (ss.length - 1) / itemPageSize + 1;
            // 翻页光标越界时回绕到有效页。
            if (itemCursor >= Pages || itemCursor < 0) itemCursor = (byte) ((itemCursor + Pages) % Pages);
            int id = itemCursor * itemPageSize;
            for (int j = 0; j < itemPageSize && id + j < ss.length; j++) {
                Painter.drawString((byte) 4, ss[id + j], x + 32, y + 80 + fontHeight / 2 + j * 20, 36, 10449204, layer);
            }
        } else {
            // With pageIndex -1 this box sits 28 pixels above y, and the style -1 is only valid
            // because corners is false.
            drawFramedPanel(x + 28, y + 28 * pageIndex, 120, 20, layer, -1, 7480593, false);
            ss = new String[]{"\u77ac\u95f4\u5b66\u4f1a\u5e76", "\u63d0\u5347\u4eba\u7269\u6240",
                    "\u6709\u6280\u80fd\u81f3\u6ee1", "\u7ea7"};
        }
        for (int i = pageIndex / index100 * index100; i < Math.min(character.skills.length, pageIndex / index100 * index100 + index100); i++) {
            Painter.drawString((byte) 4, GameData.skillDefs[character.skills[i]].symbol, x + 32, compact ? (y - 10 + (i - pageIndex / index100 * index100) * 22) : (y + 12 + (i - pageIndex / index100 * index100) * 22), 36, 0, layer);
        }
        Pages = (ss.length - 1) / itemPageSize + 1;
        if (itemCursor >= Pages || itemCursor < 0) itemCursor = (byte) ((itemCursor + Pages) % Pages);
        int id = itemCursor * itemPageSize;
        for (int j = 0; j < itemPageSize && id + j < ss.length; j++) {
            Painter.drawString((byte) 4, ss[id + j], x + 32, y + 80 + fontHeight / 2 + j * 20, 36, 10449204, layer);
        }
        // The slider appears only with more than one skill; the entry at -1 maps to position 0.
        if (character.skills.length > 1) drawSlider(x + 157, y, pageIndex == -1 ? 0 : pageIndex, character.skills.length, 50, layer);
        if (!compact) Painter.drawImage(252, x + 60, y - 10, 36, (byte) 0, layer);
        if (Pages > 1) drawPageArrow(1, x + 130, y + 113, layer);
    }

}
