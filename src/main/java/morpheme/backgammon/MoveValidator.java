/*
 * Decides whether moves are legal against a board and its four dice slots, where a die of -1 is
 * read as unused. isLegalSequence replays a whole sequence on a Board built from the game's board,
 * so each move is judged in the position the earlier ones leave. isLegal picks one case per move:
 * bearing off, entering from the bar, or an ordinary move, which must run in the mover's direction
 * and cover one die. White moves toward lower points, enters from 25 onto 18 to 23 and bears off
 * from 0 to 5. Black moves upward, enters from 24 onto 0 to 5 and bears off from 18 to 23.
 */
package morpheme.backgammon;

public class MoveValidator {
    /**
     * Holds the move most recently passed to isLegal.
     */
    private Move currentMove;
    private Game game;

    public MoveValidator(Game newGame) {
        game = newGame;
    }

    public boolean isLegalMove(Move move) {

        // A null move gives false, because isLegal rejects null.
        return isLegal(move, game.getBoard());
    }

    public boolean isLegalSequence(Move[] moves) {
        if(moves != null) {
            // An empty array counts as legal, and checking stops at the first null entry.
            Board tempBoard = new Board(game.getBoard());

            for(int index = 0; index < moves.length; ++index) {
                if(moves[index] == null) {
                    break;
                }

                if(!isLegal(moves[index], tempBoard)) {
                    return false;
                }

                tempBoard.applyMove(moves[index]);
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean isLegal(Move move, Board board) {
        currentMove = move;
        if(currentMove == null) {
            return false;
        } else {
            int start = currentMove.getFrom();
            int end = currentMove.getTo();
            char pieceColor = currentMove.getColor();

            // -11 marks a checker being borne off
            if(end == -11) {

                // Bearing off first needs board.canBearOff for the mover's color. Any color other
                // than 'W' goes to the Black branch below.
                if(pieceColor == 'W') {
                    if(!board.canBearOff('W')) {
                        return false;
                    } else if(start > -1 && start < 6) {
                        if(board.getCount(start) >= 1 && board.getColor(start) == 'W') {
                            int dice = start + 1;

                            int index;
                            for(index = 3; index >= 0; --index) {
                                if(board.getDie(index) == dice) {
                                    return true;
                                }
                            }

                            // Without an exact die, a larger die may bear off only from the
                            // highest occupied point. For White on point 2, which needs a 3, with
                            // a 5 rolled: any White checker on points 3 to 5 forbids it, otherwise
                            // the 5 is enough.
                            for(index = start + 1; index < 6; ++index) {
                                if(board.getCount(index) > 0 && board.getColor(index) == 'W') {
                                    return false;
                                }
                            }

                            for(index = 3; index >= 0; --index) {
                                if(board.getDie(index) > start) {
                                    return true;
                                }
                            }

                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if(!board.canBearOff('B')) {
                    return false;
                } else if(start > 17 && start < 24) {
                    if(board.getCount(start) >= 1 && board.getColor(start) == 'B') {
                        int dice = 0;

                        int index;
                        for(index = 3; index > -1; --index) {
                            if(board.getDie(index) != -1) {
                                dice = board.getDie(index);
                                // Black on point 21 needs 24 - 21 = 3; a 5 works there only if no
                                // Black checker sits on points 18 to 20.
                                if(dice == 24 - start) {
                                    return true;
                                }
                            }
                        }

                        for(index = start - 1; index > 17; --index) {
                            if(board.getCount(index) > 0 && board.getColor(index) == 'B') {
                                return false;
                            }
                        }

                        for(index = 3; index >= 0; --index) {
                            if(board.getDie(index) >= 24 - start) {
                                return true;
                            }
                        }

                        return false;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if(start >= 0 && start <= 25 && end >= 0 && end <= 25) {
                if(board.getColor(start) == pieceColor && board.getCount(start) != 0) {
                    // A point with two or more opposing checkers blocks every move, bar entry
                    // included.
                    if(board.getCount(end) > 1 && board.getColor(end) != pieceColor) {
                        return false;
                    } else if(pieceColor == 'W' && board.getCount(25) != 0) {
                        if(start == 25) {
                            if(end >= 18 && end <= 23) {
                                if(board.getColor(end) == 'B' && board.getCount(end) > 1) {
                                    return false;
                                } else {
                                    int dice = 6 - (end - 18);

                                    for(int index = 3; index > -1; --index) {
                                        if(board.getDie(index) == dice) {
                                            return true;
                                        }
                                    }

                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else if(pieceColor == 'B' && board.getCount(24) != 0) {
                        if(start == 24) {
                            if(end >= 0 && end <= 5) {
                                if(board.getColor(end) == 'W' && board.getCount(end) > 1) {
                                    return false;
                                } else {
                                    int dice = end + 1;

                                    for(int index = 3; index > -1; --index) {
                                        if(board.getDie(index) == dice) {
                                            return true;
                                        }
                                    }

                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else if(pieceColor == 'B' && start > end) {
                        return false;
                    } else if(pieceColor == 'W' && end > start) {
                        return false;
                    } else {
                        // An ordinary move must use exactly one die's pips, for example 12 to 7
                        // with a 5. Doubles may have only their third or fourth die left.
                        int distance = Math.abs(start - end);
                        if(distance == board.getDie(0) || distance == board.getDie(2) || distance == board.getDie(3)) {
                            return true;
                        } else if(distance == board.getDie(1)) {
                            if(board.getDie(0) != -1) {
                                Board xboard = new Board(board);
                                xboard.clearDie(1);
                                if(xboard.hasLegalMove(pieceColor)) {
                                    xboard.setDice(xboard.getDie(0), distance);
                                    xboard.applyMove(move);
                                    if(!xboard.hasLegalMove(pieceColor) && !xboard.hasOneSideEmpty()) {
                                        return false;
                                    }
                                }
                            }

                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    public Move pickLegalMove(Move[] moves) {
        // Only a one-move array can yield a move. An empty or longer array gives null, as does an
        // illegal move.
        if(moves.length != 1) {
            return null;
        } else {
            return isLegalMove(moves[0])?moves[0]:null;
        }
    }
}
