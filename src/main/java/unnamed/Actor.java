package unnamed;

public final class Actor extends NpcActor {
   private static boolean bounce = true;
   private byte savedDirection2;
   private int frameCountReset;
   private byte timerReset;
   private byte timer;
   private byte speedDivisor;
   private byte speedCounter;
   public boolean hasScript = false;
   public String[][] script;
   public String[] scriptKeys;
   public String[][][] scriptData;

   public Actor(
      byte id, byte direction, int x, int y, int frameCount, byte timerTicks, byte speed, boolean visible2, String[][] frames, byte state, boolean visible, String[] labels
   ) {
      super(id);
      this.direction = direction;
      this.frameCounter = frameCount;
      this.frameCountReset = frameCount;
      this.timerReset = timerTicks;
      this.timer = timerTicks;
      this.speedDivisor = speed;
      this.speedCounter = speed;
      this.hasScript = visible2;
      this.script = frames;
      this.state = state;
      this.savedState = state;
      this.visible = visible;
      this.scriptKeys = labels;
      this.setPosition(direction, x, y);
   }

   public final void setSubScripts(String[][][] data) {
      this.scriptKeys = null;
      this.scriptData = data;
   }

   public final void stepX() {
      if (!this.visible) {
         return;
      }

      byte moveType = RoleTable.getStatA(this.npcId);
      byte animDelay = RoleTable.getStatF(this.npcId);
      switch (moveType) {
         case 0:
         case 5:
            switch (this.state) {
               case 1:
                  if (this.frameCounter == 0) {
                     this.frameIndex = 0;
                     this.frameCounter--;
                  } else if (this.frameCounter < 0) {
                     if (--this.timer <= 0) {
                        NpcActor.reverseDirection(this);
                        this.timer = this.timerReset;
                        this.frameCounter = this.frameCountReset;
                     }
                  } else {
                     if (animDelay > 1) {
                        if (--this.spawnIndex <= 0) {
                           this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                           this.spawnIndex = animDelay;
                        }
                     } else {
                        this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                     }

                     if (this.speedDivisor > 1) {
                        if (--this.speedCounter <= 0) {
                           if (this.stepY()) {
                              this.advance();
                              this.frameCounter--;
                           } else {
                              this.savedDirection2 = this.direction;
                              this.state = 5;
                              this.reserved = this.timerReset;
                              this.frameIndex = 0;
                           }

                           this.speedCounter = this.speedDivisor;
                        }
                     } else if (this.stepY()) {
                        this.advance();
                        this.frameCounter--;
                     } else {
                        this.savedDirection2 = this.direction;
                        this.state = 5;
                        this.frameIndex = 0;
                        this.reserved = this.timerReset;
                     }
                  }
                  break;
               case 2:
               case 3:
               default:
                  break;
               case 4:
                  if (animDelay > 1) {
                     if (--this.spawnIndex <= 0) {
                        this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                        this.spawnIndex = animDelay;
                     }
                  } else {
                     this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                  }

                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.moveTowardTarget()) {
                           this.direction = this.subMode;
                           this.state = 0;
                           this.lastDirection = -1;
                           GameState.resumeGame();
                           this.frameIndex = 0;
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                  } else if (this.moveTowardTarget()) {
                     this.direction = this.subMode;
                     this.state = 0;
                     this.lastDirection = -1;
                     GameState.resumeGame();
                     this.frameIndex = 0;
                  }
                  break;
               case 5:
                  if (--this.reserved <= 0) {
                     if (this.stepY()) {
                        this.state = 1;
                        this.direction = this.savedDirection2;
                     } else {
                        this.reserved = this.timerReset;
                     }
                  }
            }
            break;
         case 1:
            switch (this.state) {
               case 0:
               case 6:
                  // idle sway between frames 4 and 5
                  if (bounce) {
                     if (animDelay > 1) {
                        if (--this.spawnIndex <= 0) {
                           this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                           this.spawnIndex = animDelay;
                        }
                     } else {
                        this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                     }
                  }
                  break;
               case 1:
                  if (this.frameCounter <= 0) {
                     if (--this.timer <= 0) {
                        NpcActor.reverseDirection(this);
                        this.timer = this.timerReset;
                        this.frameCounter = this.frameCountReset;
                        this.frameIndex = 0;
                     } else if (bounce) {
                        if (animDelay > 1) {
                           if (--this.spawnIndex <= 0) {
                              this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                              this.spawnIndex = animDelay;
                           }
                        } else {
                           this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                        }
                     }
                     break;
                  }

                  if (animDelay > 1) {
                     if (--this.spawnIndex <= 0) {
                        this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                        this.spawnIndex = animDelay;
                     }
                  } else {
                     this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                  }

                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.stepY()) {
                           this.advance();
                           this.frameCounter--;
                        } else {
                           this.savedDirection2 = this.direction;
                           this.state = 5;
                           this.frameIndex = 0;
                           this.reserved = this.timerReset;
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                     break;
                  }

                  if (this.stepY()) {
                     this.advance();
                     this.frameCounter--;
                     break;
                  }

                  this.savedDirection2 = this.direction;
                  this.state = 5;
                  this.frameIndex = 0;
                  this.reserved = this.timerReset;
                  break;
               case 2:
               case 3:
               default:
                  break;
               case 4:
                  if (animDelay > 1) {
                     if (--this.spawnIndex <= 0) {
                        this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                        this.spawnIndex = animDelay;
                     }
                  } else {
                     this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                  }

                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.moveTowardTarget()) {
                           this.direction = this.subMode;
                           this.state = 0;
                           this.lastDirection = -1;
                           GameState.resumeGame();
                           this.frameIndex = 0;
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                     break;
                  }

                  if (this.moveTowardTarget()) {
                     this.direction = this.subMode;
                     this.state = 0;
                     this.lastDirection = -1;
                     GameState.resumeGame();
                     this.frameIndex = 0;
                     break;
                  }
                  break;
               case 5:
                  if (--this.reserved <= 0) {
                     if (this.stepY()) {
                        this.state = 1;
                        this.direction = this.savedDirection2;
                        this.frameIndex = 0;
                        break;
                     }

                     this.reserved = this.timerReset;
                  }

                  if (bounce) {
                     if (animDelay > 1) {
                        if (--this.spawnIndex <= 0) {
                           this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                           this.spawnIndex = animDelay;
                        }
                     } else {
                        this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                     }
                  }
                  break;
            }
            break;
         case 2:
         case 3:
            switch (this.state) {
               case 1:
                  if (this.frameCounter <= 0) {
                     if (--this.timer <= 0) {
                        NpcActor.reverseDirection(this);
                        this.timer = this.timerReset;
                        this.frameCounter = this.frameCountReset;
                     }
                     break;
                  }

                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.stepY()) {
                           this.advance();
                           this.frameCounter--;
                        } else {
                           this.savedDirection2 = this.direction;
                           this.state = 5;
                           this.reserved = this.timerReset;
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                     break;
                  }

                  if (this.stepY()) {
                     this.advance();
                     this.frameCounter--;
                     break;
                  }

                  this.savedDirection2 = this.direction;
                  this.state = 5;
                  this.reserved = this.timerReset;
                  break;
               case 2:
               case 3:
               default:
                  break;
               case 4:
                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.moveTowardTarget()) {
                           this.direction = this.subMode;
                           this.state = 0;
                           this.lastDirection = -1;
                           GameState.resumeGame();
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                  } else if (this.moveTowardTarget()) {
                     this.direction = this.subMode;
                     this.state = 0;
                     this.lastDirection = -1;
                     GameState.resumeGame();
                     break;
                  }
                  break;
               case 5:
                  if (--this.reserved <= 0) {
                     if (this.stepY()) {
                        this.state = 1;
                        this.direction = this.savedDirection2;
                     } else {
                        this.reserved = this.timerReset;
                     }
                  }
            }
            break;
         case 4:
            switch (this.state) {
               case 6:
                  break;
               default:
                  if (animDelay > 1) {
                     if (--this.spawnIndex <= 0) {
                        this.frameIndex = ++this.frameIndex < this.extraFrames.length ? this.frameIndex : 0;
                        this.spawnIndex = animDelay;
                     }
                  } else {
                     this.frameIndex = ++this.frameIndex < this.extraFrames.length ? this.frameIndex : 0;
                  }
            }

            switch (this.state) {
               case 1:
                  if (this.frameCounter <= 0) {
                     if (--this.timer <= 0) {
                        NpcActor.reverseDirection(this);
                        this.timer = this.timerReset;
                        this.frameCounter = this.frameCountReset;
                     }
                     break;
                  }

                  if (this.frameCounter <= 0) {
                     if (--this.timer <= 0) {
                        NpcActor.reverseDirection(this);
                        this.timer = this.timerReset;
                        this.frameCounter = this.frameCountReset;
                     }
                     break;
                  }

                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.stepY()) {
                           this.advance();
                           this.frameCounter--;
                        } else {
                           this.savedDirection2 = this.direction;
                           this.state = 5;
                           this.reserved = this.timerReset;
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                     break;
                  }

                  if (this.stepY()) {
                     this.advance();
                     this.frameCounter--;
                     break;
                  }

                  this.savedDirection2 = this.direction;
                  this.state = 5;
                  this.reserved = this.timerReset;
                  break;
               case 2:
               case 3:
               default:
                  break;
               case 4:
                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.moveTowardTarget()) {
                           this.direction = this.subMode;
                           this.state = 0;
                           this.lastDirection = -1;
                           GameState.resumeGame();
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                     break;
                  }

                  if (this.moveTowardTarget()) {
                     this.direction = this.subMode;
                     this.state = 0;
                     this.lastDirection = -1;
                     GameState.resumeGame();
                     break;
                  }
                  break;
               case 5:
                  if (--this.reserved <= 0) {
                     if (this.stepY()) {
                        this.state = 1;
                        this.direction = this.savedDirection2;
                     } else {
                        this.reserved = this.timerReset;
                     }
                  }
            }
      }

      if (this.bubbleShown && GameCanvas.frameCounter % 2 == 0) {
         this.bubbleSub = ++this.bubbleSub < 4 ? this.bubbleSub : 0;
      }

      switch (this.hintA) {
         case 0:
         case 1:
            this.offsetY = GameCanvas.frameCounter % 2 == 0 ? (byte) 4 : (byte) -4;
            break;
         case 2:
         case 3:
            this.offsetX = GameCanvas.frameCounter % 2 == 0 ? (byte) 4 : (byte) -4;
            break;
         case 4:
         case 5:
            switch (GameCanvas.frameCounter % 4) {
               case 0:
                  this.offsetY = 4;
                  break;
               case 1:
                  this.offsetX = 4;
                  break;
               case 2:
                  this.offsetY = -4;
                  break;
               case 3:
                  this.offsetX = -4;
            }
      }

      if (this.hintA > -1) {
         if (this.lastTick < 0L) {
            this.lastTick = System.currentTimeMillis();
         } else if (System.currentTimeMillis() - this.lastTick >= this.hintB * 1000) {
            GameState.resumeGame();
            this.hintA = -1;
            this.offsetX = 0;
            this.offsetY = -4;
            this.lastTick = -1L;
            this.hintB = -1;
         }
      }
   }

   // true when no party member collides with this actor
   private boolean stepY() {
      byte collisionType = RoleTable.getStatI(this.npcId);
      byte index = 0;

      while (index < NpcActor.world.party.length) {
         if (NpcActor.world.party[index] != null && this.checkActorCollision(collisionType, NpcActor.world.party[index]) > -1) {
            return false;
         }

         index++;
      }

      return true;
   }
}
