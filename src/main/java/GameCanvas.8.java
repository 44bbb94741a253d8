import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
  protected static final byte BASE_STATE = 7;

  Alerts resources;
  static byte screenState = -3;
  static byte emptyCode = -3;
  static int cursor3 = 0;
  static byte lastKey;
  GameData gameData;
  InputState menu = new InputState();
  byte returnState;
  byte mode;
  byte selectedIndex;
  byte cursor;
  byte slotsPerRow = 4;
  byte[] listedIds;
  byte[][] itemList;
  byte selectedSlot;
  byte activeTab;
  int columns = 6;
  static byte selectedRow;
  static byte slotCount;
  byte selectedSide;
  byte charIndex;
  boolean actionPending;
  boolean optionFlag;
  byte skillIndex;
  byte skillCount;
  boolean canLearn;
  byte saveSlot;
  boolean saveRequested;
  int idleCounter;
  byte cursorOption = 0;
  static byte inputBlock = 0;
  String statusText;
  static boolean suspended = false;
  static int listIndex;
  static String[] menuItems;
  static boolean hasSelection;
  static boolean pageAdvance;
  static byte frameDelay = 15;
  static int pageCount;
  int[] shopOptions;
  static boolean anyKeyPressed;
  public static boolean selectPressed = false;
  public static byte sequenceStep;
  public static boolean inputLocked;
  byte previousState;
  int caseIndex;
  int selectedTab;
  byte craftCount;
  byte maxCraftCount;
  byte selectedEquipId = -1;
  int enchantSlot;
  static int pageIndex;
  byte questIndex;
  static byte difficulty = 2;
  byte scrollOffset;
  int tick;
  boolean triggered;
  int triggerTick;
  int startTick;

  // Key codes: -1..-4 and 2/4/6/8 move, -5/5 confirm, -6 left soft key, -7 right soft key.
  public void keyPressed(int i) {
    // A key is dropped before anything else while inputBlock is positive or lastKey is set, so
    // none of the flags below get set either.
    if (inputBlock > 0 || lastKey > 0) {
      return;
    }

    if (inputLocked) {
      return;
    }

    // While a scripted event runs, keys reach the screens only when that event is waiting for
    // input.
    if (GameData.eventRunning && !this.gameData.eventWaitingInput) {
      return;
    }

    // Confirm and left soft key set selectPressed before the screen switch, even on screens that
    // ignore the key.
    if (i == -5 || i == 53 || i == -6) {
      selectPressed = true;
    }

    anyKeyPressed = true;

    switch (screenState) {

      default:
        break;

      case 2:
        switch (i) {
          case -6:
          case -5:
          case 53:
            switch (cursor3) {
              default:
                break;

              case 3:
                changeState((byte) 5);
                break;

              case 4:
                changeState((byte) 6);
                break;

              case 5:
                changeState((byte) 17);
                break;

              case 6:
                GameMIDlet.instance.reset();
                break;
              case 2:
                changeState((byte) 4);
                break;
              case 1:
                // The new game is set up before entering state 0. freshStart is set afterwards.
                this.gameData.startNewGame();
                changeState((byte) 0);
                GameData.freshStart = true;
                break;

              case 0:
                saveSlot = 0;
                changeState((byte) 43);
                break;
            }
            break;

          case -1:
          case 50:
          case -3:
          case 52:
            // The title menu has seven entries, 0..6, and wraps. Up and left both move back.
            cursor3 = cursor3 == 0 ? 6 : cursor3 - 1;
            break;

          case -2:
          case 56:
          case -4:
          case 54:
            cursor3 = cursor3 == 6 ? 0 : cursor3 + 1;
            break;
          case -7:
            Effects.play(198);
            changeState((byte) 115);
            break;
        }
        break;

      case -4:
        // Opening chain: -4, -3, -2, then 12 (sound choice), -1, then the title menu (2).
        changeState((byte) -3);
        break;

      case -2:
        changeState((byte) 12);
        break;

      case -3:
        changeState((byte) -2);
        Effects.play(254);
        break;

      case -1:
        // This screen leaves only once cursor3 is at least 5.
        if (cursor3 >= 5) {
          changeState((byte) 2);
        }
        break;

      case 0:
        switch (i) {
          case -7:
            idleCounter = 0;
            changeState((byte) 1);
            break;
          default:
            break;
        }
        break;

      case 3:
        switch (i) {
          case -6:
          case -5:
          case 53:
            switch (cursor3) {
              default:
                break;

              case 0:
                changeState((byte) 65);
                break;

              case 1:
                saveSlot = 0;
                changeState((byte) 11);
                break;

              case 2:
                changeState((byte) 43);
                break;

              case 3:
                changeState((byte) 4);
                break;

              case 4:
                changeState((byte) 5);
                break;

              case 5:
                changeState((byte) 18);
                break;
            }
            break;

          case -1:
          case 50:
            cursor3 = cursor3 == 0 ? 5 : cursor3 - 1;
            break;

          case -2:
          case 56:
            cursor3 = cursor3 == 5 ? 0 : cursor3 + 1;
            break;
          case -11:
          case -7:
            changeState((byte) 32);
            break;
        }
        break;

      case 4:
        switch (i) {
          case -11:
          case -7:
            changeState(emptyCode);
            break;
          case -4:
          case 54:
            // Volume moves in steps of 20. The 0 and 100 limits hold only while the value stays a
            // multiple of 20, for example 0, 20, ..., 100.
            InputState.volume = (byte) (InputState.volume == 100 ? 100 : InputState.volume + 20);
            InputState.setVolume(InputState.volume);
            break;
          case -3:
          case 52:
            InputState.volume = (byte) (InputState.volume == 0 ? 0 : InputState.volume - 20);
            InputState.setVolume(InputState.volume);
            break;
          default:
            break;
        }
        break;

      case 5:
      case 6:
        switch (i) {
          default:
            break;
          case -4:
          case 54:
            // Pages clamp to 0..pageCount - 1 without wrapping.
            if (cursor3 < pageCount - 1) {
              cursor3++;
            }
            break;
          case -3:
          case 52:
            if (cursor3 > 0) {
              cursor3--;
            }
            break;
          case -7:
            changeState(emptyCode);
            break;
        }
        break;

      case 10:
      case 21:
      case 51:
        switch (i) {
          case -5:
          case 53:
            pageAdvance = true;
            break;
        }
        break;

      case 7:
        this.gameData.onKey(i);

        // Map commands work only when control is enabled, the current unit is ready and unit 0 has
        // no pending action (-1). The map's onKey above has already seen the key either way.
        if (Profile.controlEnabled && GameData.units[GameData.currentUnit].ready && GameData.units[0].pendingAction == -1) {
          switch (i) {
            case -7:
              if (Alerts.status != 3) {
                changeState((byte) 99);
              }
              break;

            case -6:
              changeState((byte) 44);
              // returnState is written after changeState, so changeState(44) cannot read the new
              // value.
              returnState = 32;
              break;

            case 42:
              changeState((byte) 44);
              returnState = 65;
              break;

            case -5:
            case 53: {

              // adjacentIndex returns -1 when nothing can be gathered, and then the key does
              // nothing.
              byte date = GameData.target.adjacentIndex();

              if (date != -1) {

                // Targets of kind 5 with an index below 8 stay locked until flag 203 is set. The
                // message is shown and the method returns at once.
                if (GameData.target.kind == 5 && Profile.flags[203] == 0 && date < 8) {
                  startCredits(new String[]{"你现在还不能采集！"});
                  return;
                }

                // Progress is cleared before Gathering.start, so each gather starts from zero.
                GameData.target.progress = 0;
                Gathering.start();
                changeState((byte) 45);
                GameData.units[GameData.currentUnit].gathering = true;
              }
              break;
            }
            // Key 48 is the '0' key. It toggles riding only once flag 33 is 1.
            case 48:
              if (Profile.flags[33] == 1) {
                // Riding is refused on any target except kind 32 while lockState[7] is nonzero.
                if (GameData.target.kind != 32 && Alerts.lockState[7] != 0) {
                  startScroll(new String[]{"请先在商城购买【驾驭术】", "0号键开启/取消"});
                  break;
                }
                // With flag 38 set, riding stays frozen unless flag 44 is 1.
                if (Profile.flags[38] != 0 && Profile.flags[44] != 1) {
                  break;
                }
                if (GameData.riding) {
                  GameData.stopRiding();
                  GameData.riding = false;
                  break;
                }
                GameData.startRiding();
                GameData.riding = true;
              }
              break;
            default:
              break;
          }
        }
        break;

      case 8:
        changeState((byte) 18);
        break;

      case 99:
        switch (i) {
          case -6:
          case -5:
          case 53:
            if (shopOptions[cursor3] == 6) {
              // Each party member is checked in turn. A member whose level + 5 exceeds maxLevel
              // brings up offer 1 while lockState[1] is nonzero. Otherwise a false
              // allWeightsFull() brings offer 6, and if neither applies the "all maxed" message is
              // shown.
              for (int member = 0; member < GameData.party.length; member++) {
                if (GameData.members[GameData.party[member]].level + 5 > FrameTimer.maxLevel && Alerts.lockState[1] != 0) {
                  Alerts.showOffer(1);
                  continue;
                }
                if (!allWeightsFull()) {
                  Alerts.showOffer(6);
                  continue;
                }
                startScroll(new String[]{"全员等级已满"});
              }

              break;
            }

            Alerts.showOffer(shopOptions[cursor3]);
            break;

          case -1:
          case 50:
            // The cursor wraps within 0..difficulty - 1, so difficulty is the number of entries
            // here.
            cursor3 = cursor3 == 0 ? difficulty - 1 : cursor3 - 1;
            break;

          case -2:
          case 56:
            cursor3 = cursor3 == difficulty - 1 ? 0 : cursor3 + 1;
            break;

          // Back returns to battle (19) during a battle and to the map (7) otherwise.
          case -7:
            if (GameData.inBattle) {
              changeState((byte) 19);
            } else {
              changeState((byte) 7);
            }
            break;
        }
        break;

      case 9:
        // Any key leaves the pause screen by restoring previousState directly, without
        // changeState, then resumes music.
        screenState = previousState;
        InputState.resumeMusic();
        break;

      case 11:
      case 43:
        switch (i) {
          case -6:
          case -5:
          case 53:
            // States 11 (save) and 43 (load) share this handler. Saving is only flagged here.
            if (screenState == 11) {
              saveRequested = true;
            } else if (screenState == 43) {
              // If no record is found in the slot, the state stays and a message is shown.
              if (loadRecord(saveSlot, true)) {
                GameData.freshStart = true;
                changeState((byte) 1);
              } else {
                startScroll(new String[]{"没有记录"});
              }
            }
            break;
          case -2:
          case 56:
          case -1:
          case 50:
            // While a save is requested, switching slots and backing out are ignored. Slots toggle
            // between 0 and 1.
            if (!saveRequested) {
              saveSlot = saveSlot == 0 ? (byte) 1 : (byte) 0;
            }
            break;
          case -7:
            if (!saveRequested) {
              this.changeState(emptyCode);
            }
            break;
        }
        break;

      case 12:
        switch (i) {
          case -6:
          case -5:
          case 53:
            InputState.playTrack(1, -1);
            changeState((byte) -1);
            break;
          case -7:
            // The right soft key mutes both through setVolume and the stored field before starting
            // the track.
            InputState.setVolume(0);
            InputState.volume = 0;
            InputState.playTrack(1, -1);
            changeState((byte) -1);
            break;
        }
        break;

      case 19:
        GameData.battle.handleBattleKey(i);
        break;

      case 22:
        switch (i) {
          case -6:
          case -5:
          case 53:
            changeState((byte) 7);
            break;
          case -2:
          case 56:
            // listIndex is clamped to 0..menuItems.length - 1.
            listIndex = Math.min(listIndex + 1, menuItems.length - 1);
            break;
          case -1:
          case 50:
            listIndex = Math.max(listIndex - 1, 0);
            break;
          case -7:
            if (hasSelection) {
              changeState((byte) 7);
              // Backing out needs a selection. listIndex is reset to -1 after the state change.
              listIndex = -1;
            }
            break;
        }
        break;

      case 23:
        switch (i) {
          case -4:
          case 54:
            GameData.partyCursor = (byte) (GameData.partyCursor != GameData.party.length - 1 ? GameData.partyCursor + 1 : 0);
            break;
          case -3:
          case 52:
            GameData.partyCursor = (byte) (GameData.partyCursor != 0 ? GameData.partyCursor - 1 : GameData.party.length - 1);
            break;
          case -6:
          case -5:
          case 53:
            this.changeState((byte) 29);
            break;
          case -7:
            this.changeState((byte) 32);
            break;
        }
        break;

      case 24:
        switch (i) {
          case -2:
          case 56:
            selectedSlot = 0;
            this.changeState((byte) 25);
            break;

          case -6:
            this.changeState((byte) 25);
            break;
          case -4:
          case 54:
            cursorOption = (byte) (cursorOption != 2 ? cursorOption + 1 : 0);
            break;
          case -3:
          case 52:
            cursorOption = (byte) (cursorOption != 0 ? cursorOption - 1 : 2);
            break;

          case -11:
          case -7:
            // The exit target depends on emptyCode. From 25 or 37 it returns to battle when a
            // battle is on.
            if (emptyCode == 25) {
              this.changeState(GameData.inBattle ? (byte) 19 : (byte) 32);
            } else if (emptyCode == 33) {
              this.changeState((byte) 7);
            } else if (emptyCode == 35) {
              this.changeState((byte) 7);
            } else if (emptyCode == 37) {
              this.changeState(GameData.inBattle ? (byte) 19 : (byte) 7);
            } else {
              this.changeState((byte) 32);
            }
            break;
        }
        break;

      case 25:
      case 35:
      case 37:
        switch (i) {
          case -1:
          case 50:
            // Up from the top row (selectedSlot < columns) goes to the tab bar, state 24, and
            // leaves the slot unchanged. With columns 6, slot 3 goes to state 24 and slot 8 goes
            // to slot 2.
            if (selectedSlot - columns < 0) {
              this.changeState((byte) 24);
            }
            selectedSlot = (byte) (selectedSlot - columns >= 0 ? selectedSlot - columns : selectedSlot);
            pageIndex = 0;
            break;

          case -3:
          case 52:
            selectedSlot = (byte) (selectedSlot - 1 >= 0 ? selectedSlot - 1 : selectedSlot);
            pageIndex = 0;
            break;

          case -2:
          case 56:
            // Down moves only if the target slot is below itemCount. With itemCount 10, slot 5
            // stays at 5, since 11 is out. Every move resets pageIndex to 0.
            selectedSlot = (byte) (selectedSlot + columns < GameData.itemCount ? selectedSlot + columns : selectedSlot);
            pageIndex = 0;
            break;

          case -4:
          case 54:
            selectedSlot = (byte) (selectedSlot + 1 < GameData.itemCount ? selectedSlot + 1 : selectedSlot);
            pageIndex = 0;
            break;

          case -6:
          case -5:
          case 53:
            if (screenState == 25) {
              selectedRow = 0;
              slotCount = 0;
              this.changeState((byte) 26);
            } else if (screenState == 33) {
              this.changeState((byte) 34);
              selectedSide = 0;
            } else if (screenState == 35) {
              this.changeState((byte) 36);
            } else if (screenState == 37) {
              activeTab = 1;
              this.changeState((byte) 38);
            }
            break;
          case 48:
            pageIndex = (byte) (pageIndex == pageCount - 1 ? 0 : pageIndex + 1);
            break;

          case -11:
          case -7:
            if (screenState == 25) {
              this.changeState(GameData.inBattle ? (byte) 19 : (byte) 32);
            } else if (screenState == 33) {
              this.changeState((byte) 7);
            } else if (screenState == 35) {
              this.changeState((byte) 7);
            } else if (screenState == 37) {
              this.changeState(GameData.inBattle ? (byte) 19 : (byte) 7);
            }
            break;
        }
        break;

      case 26:
        switch (i) {
          case -1:
          case 50:
            // Rows run 0..slotCount inclusive and wrap, so there are slotCount + 1 rows.
            selectedRow = (byte) (selectedRow == 0 ? slotCount : selectedRow - 1);
            break;

          case -2:
          case 56:
            selectedRow = (byte) (selectedRow == slotCount ? 0 : selectedRow + 1);
            break;

          case -6:
          case -5:
          case 53:
            switch (selectedRow) {
              case 0:
                changeState(emptyCode);
                break;

              case 1:
                // With a single slot the skill needs confirmation first (33). Otherwise it is used
                // at once.
                if (slotCount == 1) {
                  changeState((byte) 33);
                  selectedSide = 0;
                } else {
                  useSelectedSkill();
                }
                break;

              case 2:
                changeState((byte) 33);
                selectedSide = 0;
                break;

              case 3:
                this.changeState((byte) 62);
                break;
            }
            break;

          default:
            break;

          case -7:
            changeState(emptyCode);
            break;
        }
        break;

      case 27:
        switch (i) {
          case -3:
          case 52:
            selectedSide = (byte) 0;
            break;
          case -4:
          case 54:
            selectedSide = (byte) 1;
            break;
          case -6:
          case -5:
          case 53:
            switch (selectedSide) {
              case -7:
                changeState((byte) 25);
                break;
              case 0:
                changeState((byte) 25);
                break;
              case 1:
                switch (cursorOption) {
                  case 0:
                    this.openItemTable(GameData.equipTable);
                    break;

                  case 1:
                    this.openItemTable(GameData.itemTable);
                    break;

                  case 2:
                    this.openItemTable(GameData.materialTable);
                    break;
                }
                break;
            }
            // After any confirm, the choice falls back to the left option.
            selectedSide = (byte) 0;
            break;

          default:
            break;
        }
        break;

      case 28:
      case 39:
        switch (i) {
          case -7:
            switch (screenState) {
              case 28:
                changeState((byte) 25);
                break;
              case 39:
                changeState((byte) 29);
                break;
            }
            break;

          case -6:
          case -5:
          case 53:
            switch (screenState) {
              case 28:
                // Column 2 of an itemTable row holds the index into GameData.items.
                Item item = GameData.items[GameData.itemTable[selectedSlot][2]];
                final FrameTimer frameTimer = GameData.members[GameData.party[charIndex]];
                if (canApplySkill(item, frameTimer)) {
                  actionPending = true;
                } else {
                  startScroll(new String[]{"该人物状态已满"});
                }
                break;
              case 39:
                final FrameTimer frameTimer1 = GameData.members[GameData.party[GameData.partyCursor]];
                actionPending = this.gameData.useSkill(frameTimer1, GameData.skillData[frameTimer1.skills[skillIndex]], false);
                break;
            }
            break;

          case -2:
          case 56:
            charIndex = (byte) ((charIndex != GameData.party.length - 1) ? charIndex + 1 : 0);
            break;

          case -1:
          case 50:
            charIndex = (byte) ((charIndex != 0) ? charIndex - 1 : GameData.party.length - 1);
            break;
        }
        break;

      case 29:
        switch (i) {
          default:
            break;

          case 48:
            pageIndex = (byte) ((pageIndex != pageCount - 1) ? pageIndex + 1 : 0);
            break;

          case -2:
          case 56:
            // skillIndex runs from -1 to skillCount - 1 and clamps at both ends without wrapping.
            // Row -1 is the "max all skills" entry handled below.
            skillIndex = (byte) ((skillIndex != skillCount - 1) ? (skillIndex + 1) : (skillCount - 1));
            break;

          case -1:
          case 50:
            skillIndex = (byte) ((skillIndex != -1) ? (skillIndex - 1) : -1);
            break;

          case -6:
          case -5:
          case 53:
            if (GameData.members[GameData.party[GameData.partyCursor]].skills != null) {
              // When canLearn is true this switches to state 39, and the skillIndex == -1 check
              // below still runs after it.
              if (canLearn) {
                this.changeState((byte) 39);
                charIndex = 0;
              }
              if (skillIndex == -1) {
                // On row -1: if checkComplete() is true every skill is already at max. Otherwise
                // flag 127 decides whether the paid upgrade screen (63) opens.
                if (checkComplete()) {
                  startScroll(new String[]{"技能已满级"});
                } else if (Profile.flags[127] == 1) {
                  this.changeState((byte) 63);
                } else {
                  startScroll(new String[]{"此功能暂未开启！"});
                }
              }
            }
            break;

          case -11:
          case -7:
            changeState((byte) 23);
            skillIndex = 0;
            break;
        }
        break;

      case 30:
        switch (i) {
          case 48:
            pageIndex = (byte) ((pageIndex != pageCount - 1) ? pageIndex + 1 : 0);
            break;

          case -2:
          case 56:
            // selectedIndex wraps over five entries, 0..4.
            selectedIndex = (byte) ((selectedIndex != 4) ? selectedIndex + 1 : 0);
            break;

          case -1:
          case 50:
            selectedIndex = (byte) ((selectedIndex != 0) ? selectedIndex - 1 : 4);
            break;

          case -4:
          case 54:
            GameData.partyCursor = (byte) ((GameData.partyCursor != GameData.party.length - 1) ? GameData.partyCursor + 1 : 0);
            break;

          case -3:
          case 52:
            GameData.partyCursor = (byte) ((GameData.partyCursor != 0) ? GameData.partyCursor - 1 : GameData.party.length - 1);
            break;

          case -6:
          case -5:
          case 53:
            // slotCount 2 gives the member menu in state 52 the three rows 0..2.
            slotCount = 2;
            this.changeState((byte) 52);
            break;

          case -11:
          case -7:
            this.changeState((byte) 32);
            break;
        }
        break;

      case 32:
        switch (i) {
          case -7:
            this.changeState((byte) 44);
            returnState = 7;
            break;
          case -6:
          case -5:
          case 53:
            switch (mode) {
              case 0:
                this.changeState((byte) 23);
                break;

              case 1:
                this.changeState((byte) 30);
                cursor = 0;
                break;

              case 2:
                this.changeState((byte) 24);
                break;

              case 3:
                if (Profile.flags[205] == 1) {
                  this.changeState((byte) 49);
                } else {
                  this.startScroll(new String[]{"此功能暂未开启"});
                }
                break;

              case 4:
                if (Profile.flags[206] == 1) {
                  this.changeState((byte) 50);
                  selectedEquipId = -1;
                } else {
                  this.startScroll(new String[]{"此功能暂未开启"});
                }
                break;

              case 5:
                this.changeState((byte) 3);
                break;
            }
            break;
          case -4:
          case 54:
            // mode wraps over six entries, 0..5. Entries 3 and 4 are gated by flags 205 and 206.
            mode = (byte) ((mode != 5) ? mode + 1 : 0);
            break;

          case -3:
          case 52:
            mode = (byte) ((mode != 0) ? mode - 1 : 5);
            break;
        }
        break;

      case 34:
      case 36:
      case 38:
        switch (i) {
          case -6:
          case -5:
          case 53:
            switch (selectedSide) {
              case 0:
                actionPending = true;
                break;

              case 1:
                changeState(emptyCode);
                break;
            }
            selectedSide = (byte) 0;
            break;
          case -7:
            selectedSide = (byte) 0;
            changeState(emptyCode);
            break;
          case -3:
          case 52:
            selectedSide = (byte) 0;
            break;

          case -4:
          case 54:
            selectedSide = (byte) 1;
            break;

          case -2:
          case 56:
            // In state 38 down lowers activeTab and up raises it. The value wraps within 1..9, and
            // tab 0 is never reached; entry sets it to 1.
            if (screenState == 38) {
              activeTab = (byte) ((activeTab != 1) ? activeTab - 1 : 9);
            }
            break;

          case -1:
          case 50:
            if (screenState == 38) {
              activeTab = (byte) ((activeTab != 9) ? activeTab + 1 : 1);
            }
            break;
        }
        break;

      case 33:
        switch (i) {
          case -7:
            selectedSide = (byte) 0;
            changeState((byte) 25);
            break;

          case -3:
          case 52:
            selectedSide = (byte) 0;
            break;

          case -4:
          case 54:
            selectedSide = (byte) 1;
            break;

          case -6:
          case -5:
          case 53:
            switch (selectedSide) {
              case 0:
                actionPending = true;
                break;

              case 1:
                changeState((byte) 25);
                break;
            }
            selectedSide = (byte) 0;
            break;
        }
        break;

      case 42:
        // Keys matter here only at sequenceStep 4, which jumps straight to 10.
        if (sequenceStep == 4) {
          sequenceStep = 10;
        }
        break;

      case 48:
        switch (i) {
          default:
            break;

          case -6:
            // Reviving costs 12000 gold. Every ally gets full hp and mp and status 0. Each living
            // enemy loses half its maxHp, never dropping below 1. Example: maxHp 401 gives 200, so
            // hp 300 becomes 100 and hp 150 becomes 1. Enemies already at hp <= 0 are left alone.
            if (GameData.gold >= 12000) {
              startScroll(new String[]{"消耗12000金币复活", "请尽快保存游戏！"});
              GameData.gold -= 12000;
              for (int ally = 0; ally < GameData.battle.allies.length; ally++) {
                GameData.battle.allies[ally].hp = GameData.battle.allies[ally].maxHp;
                GameData.battle.allies[ally].mp = GameData.battle.allies[ally].maxMp;
                GameData.battle.allies[ally].setStatus((byte) 0);
              }

              for (int enemy = 0; enemy < GameData.battle.enemies.length; enemy++) {
                if (GameData.battle.enemies[enemy].hp > 0) {
                  GameData.battle.enemies[enemy].hp -= GameData.battle.enemies[enemy].maxHp / 2;
                  if (GameData.battle.enemies[enemy].hp <= 0) {
                    GameData.battle.enemies[enemy].hp = 1;
                  }
                }
              }

              this.changeState((byte) 19);
            } else {
              this.startScroll(new String[]{"钱不够了"});
              Alerts.showOffer(8);
            }
            break;

          case -7:
            this.changeState((byte) 14);
            break;
        }
        break;

      case 49:
        switch (i) {
          case -6:
          case -5:
          case 53:
            // The recipe list opens only if the chosen tab's array exists. caseIndex restarts at
            // 0.
            if ((selectedTab == 0 && GameData.recipes != null) || (selectedTab == 1 && GameData.altRecipes != null)) {
              this.changeState((byte) 54);
              caseIndex = 0;
            }
            break;

          case -4:
          case 54:
          case -3:
          case 52:
            selectedTab = ((selectedTab != 0) ? 0 : 1);
            break;

          case -11:
          case -7:
            this.changeState((byte) 32);
            break;
        }
        break;

      case 50:
        switch (i) {
          case -6:
          case -5:
          case 53:
            this.rebuildSkillList();
            // rebuildSkillList leaves itemList null when nothing qualifies.
            if (itemList != null) {
              this.changeState((byte) 56);
              cursor = 0;
            } else {
              this.startScroll(new String[]{"没有合适的装备！"});
            }
            break;

          case -11:
          case -7:
            this.changeState((byte) 32);
            break;
        }
        break;

      case 53:
        switch (i) {
          case -6:
          case -5:
          case 53:
            this.equipSelected(GameData.members[GameData.party[GameData.partyCursor]]);
            this.changeState((byte) 30);
            break;
          case -7:
            this.changeState((byte) 30);
            break;
          case -2:
          case 56:
            if (itemList != null) {
              // Grid moves use slotsPerRow 4. Down needs cursor + 4 < length, so with 10 entries
              // cursor 7 stays. Up needs a row above, so cursor 5 goes to 1 and cursor 2 stays.
              cursor = (byte) ((cursor + slotsPerRow < itemList.length) ? cursor + slotsPerRow : cursor);
            }
            break;

          case -1:
          case 50:
            if (itemList != null) {
              cursor = (byte) ((cursor / slotsPerRow > 0) ? cursor - slotsPerRow : cursor);
            }
            break;
          case -4:
          case 54:
            if (itemList != null) {
              cursor = (byte) ((cursor == itemList.length - 1) ? (itemList.length - 1) : cursor + 1);
            }
            break;

          case -3:
          case 52:
            if (itemList != null) {
              cursor = (byte) ((cursor != 0) ? cursor - 1 : 0);
            }
            break;
          case 48:
            pageIndex = (byte) ((pageIndex != pageCount - 1) ? pageIndex + 1 : 0);
            break;
        }
        break;

      case 52:
        switch (i) {
          case -6:
          case -5:
          case 53:
            switch (selectedRow) {
              case 0:
                this.startScroll(this.currentLine());
                cursor = 0;
                this.changeState((byte) 53);
                break;

              case 1:
                this.useItem(GameData.members[GameData.party[GameData.partyCursor]]);
                break;

              case 2:
                this.changeState((byte) 30);
                break;
            }
            break;

          case -2:
          case 56:
            selectedRow = (byte) ((selectedRow != slotCount) ? selectedRow + 1 : 0);
            break;

          case -1:
          case 50:
            selectedRow = (byte) ((selectedRow != 0) ? selectedRow - 1 : slotCount);
            break;

          case -7:
            this.changeState((byte) 30);
            break;
        }
        break;

      case 54:
        switch (i) {
          case -11:
          case -7:
            this.changeState((byte) 49);
            break;
          case -6:
          case -5:
          case 53:
            // Crafting opens only if at least one can be made. The amount then starts at the
            // maximum.
            if (GameData.maxCraftable(selectedTab == 0 ? GameData.recipes[caseIndex] : GameData.altRecipes[caseIndex]) > 0) {
              craftCount = GameData.maxCraftable(selectedTab == 0 ? GameData.recipes[caseIndex] : GameData.altRecipes[caseIndex]);
              maxCraftCount = craftCount;
              this.changeState((byte) 55);
              break;
            }
            this.startScroll(new String[]{"材料不足"});
            break;
          case -2:
          case 56:
            if (selectedTab == 0 && GameData.recipes != null) {
              // caseIndex stops at the last recipe of the active tab.
              caseIndex = caseIndex == GameData.recipes.length - 1 ? GameData.recipes.length - 1 : caseIndex + 1;
            }
            if (selectedTab == 1 && GameData.altRecipes != null) {
              caseIndex = caseIndex == GameData.altRecipes.length - 1 ? GameData.altRecipes.length - 1 : caseIndex + 1;
            }
            break;
          case -1:
          case 50:
            caseIndex = caseIndex == 0 ? 0 : caseIndex - 1;
            break;
          case 48:
            pageIndex = (byte) (pageIndex == pageCount - 1 ? 0 : pageIndex + 1);
            break;
          default:
            break;
        }
        break;

      case 55:
        switch (i) {
          case -11:
          case -7:
            this.changeState((byte) 54);
            break;
          case -6:
          case -5:
          case 53:
            craftItem();
            break;
          case -4:
          case 54:
            // craftCount cycles through 1..maxCraftCount. Right at max goes back to 1, and left at
            // 1 goes to max.
            craftCount = (byte) (craftCount == maxCraftCount ? 1 : craftCount + 1);
            break;
          case -3:
          case 52:
            craftCount = (byte) (craftCount == 1 ? maxCraftCount : craftCount - 1);
            break;
          default:
            break;
        }
        break;

      case 56:
        switch (i) {
          case -11:
          case -7:
            this.changeState((byte) 50);
            break;
          case -6:
          case -5:
          case 53:
            // listedIds is indexed by the same cursor as itemList.
            selectedEquipId = listedIds[cursor];
            this.changeState((byte) 57);
            enchantSlot = 0;
            break;
          case -4:
          case 54:
            cursor = (byte) (cursor == itemList.length - 1 ? itemList.length - 1 : cursor + 1);
            break;
          case -3:
          case 52:
            cursor = (byte) (cursor == 0 ? 0 : cursor - 1);
            break;
          case 48:
            pageIndex = (byte) (pageIndex == pageCount - 1 ? 0 : pageIndex + 1);
            break;
          default:
            break;
        }
        break;

      case 57:
        switch (i) {
          case -11:
          case -7:
            this.changeState((byte) 50);
            break;
          case -6:
          case -5:
          case 53:
            buildEnchantList();
            if (itemList != null) {
              this.changeState((byte) 58);
              cursor = 0;
              break;
            }
            this.startScroll(new String[]{"没有附印道具！"});
            break;
          case -4:
          case 54:
            // enchantSlot runs 0..2 and moves right only if the next slot's column is not -1. From
            // slot 0 that is column 8, from slot 1 column 10.
            if (enchantSlot < 2 && GameData.equipTable[selectedEquipId][(enchantSlot + 1) * 2 + 6] != -1) {
              enchantSlot++;
            }
            break;
          case -3:
          case 52:
            enchantSlot = (byte) (enchantSlot == 0 ? 0 : enchantSlot - 1);
            break;
          default:
            break;
        }
        break;

      case 58:
        switch (i) {
          case -11:
          case -7:
            this.changeState((byte) 57);
            break;
          case -6:
          case -5:
          case 53:
            this.changeState((byte) 59);
            break;
          case -4:
          case 54:
            cursor = (byte) (cursor == itemList.length - 1 ? itemList.length - 1 : cursor + 1);
            break;
          case -3:
          case 52:
            cursor = (byte) (cursor == 0 ? 0 : cursor - 1);
            break;
          case 48:
            pageIndex = (byte) (pageIndex == pageCount - 1 ? 0 : pageIndex + 1);
            break;
          default:
            break;
        }
        break;

      case 59:
        switch (i) {
          case -11:
          case -7:
            this.changeState((byte) 58);
            break;
          case -6:
          case -5:
          case 53:
            applyEnchant();
            break;
          default:
            break;
        }
        break;

      case 60:
        switch (i) {
          case -6:
          case -5:
          case 53:
            // Confirm counts only once per run, and only after more than 15 ticks since startTick.
            // The trigger then fires randomRange(5, 30) ticks later.
            if (!triggered && this.tick - startTick > 15) {
              triggered = true;
              triggerTick = this.tick + GameData.randomRange(5, 30);
            }
            break;
          default:
            break;
        }
        break;

      case 62:
        switch (i) {
          case -11:
          case -7:
            this.changeState((byte) 25);
            break;
          default:
            break;
        }
        break;

      case 63:
        switch (i) {
          case -7:
            this.changeState((byte) 29);
            break;
          case -6:
            // Costs 20000 gold. Gold is deducted before the skills are raised. Without enough gold
            // only offer 8 is shown.
            if (GameData.gold >= 20000) {
              GameData.gold -= 20000;
              maxAllSkills();
              this.changeState((byte) 29);
              this.startScroll(new String[]{"当前角色所有技能", "已升至满级!"});
              break;
            }
            Alerts.showOffer(8);
            break;
          default:
            break;
        }
        break;

      case 65:
        switch (i) {
          case -7:
            // Back first cancels a pending action. Coming from state 44, it returns to the map (7)
            // instead of emptyCode.
            if (actionPending) {
              actionPending = false;
              break;
            }
            if (emptyCode == 44) {
              this.changeState((byte) 7);
              break;
            }
            this.changeState(emptyCode);
            break;
          case -6:
          case -5:
          case 53:
            // Confirm works only for quests with a nonzero status. Page 1 explains why the others
            // do nothing.
            if (questStatus(questIndex) != 0) {
              actionPending = true;
              break;
            }
            if (pageIndex == 1) {
              this.startScroll(new String[]{"该任务暂未接受"});
            }
            break;
          case -4:
          case 54:
            if (!actionPending) {
              // Left and right both toggle between pages 0 and 1.
              pageIndex = pageIndex == 0 ? 1 : 0;
            }
            break;
          case -3:
          case 52:
            if (!actionPending) {
              pageIndex = pageIndex == 0 ? 1 : 0;
            }
            break;
          case -2:
          case 56:
            if (!actionPending) {
              // questIndex wraps over 0..16, which is 17 quests. Moves are ignored while an action
              // is pending.
              questIndex = questIndex == 16 ? (byte) 0 : (byte) (questIndex + 1);
            }
            break;
          case -1:
          case 50:
            if (!actionPending) {
              questIndex = questIndex == 0 ? (byte) 16 : (byte) (questIndex - 1);
            }
            break;
          default:
            break;
        }
        break;

      case 100:
        resources.processKey(i);
        break;

      case 115:
        switch (i) {
          case -7:
            this.changeState((byte) 2);
            break;
          case -6:
            GameMIDlet.instance.openEntry(cursor3);
            break;
          case -4:
          case 54:
            scrollOffset = 0;
            // Changing entry resets scrollOffset so the new entry starts at its top.
            cursor3 = cursor3 == entryTitles.length - 1 ? 0 : cursor3 + 1;
            break;
          case -3:
          case 52:
            scrollOffset = 0;
            cursor3 = cursor3 == 0 ? entryTitles.length - 1 : cursor3 - 1;
            break;
          default:
            break;
        }
        break;
    }
  }
}
