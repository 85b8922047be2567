/*
 * Runs the ID card detection flow as a single active state machine. startFlow creates the one
 * helper instance from the options and returns a Flow that opens the ghost activity; each child
 * result received there is passed to onStepResult together with that activity. The helper keeps
 * two stacks of step ids: pendingSteps, built by the options with the next step on top, and
 * completedSteps, whose top is the step currently on screen. Results move steps between the stacks
 * and launch the next child activity, carrying the front and back dtos and the messenger bundle
 * forward. Reaching BACK_TO_START or manual input clears the instance and finishes the ghost
 * activity with the collected data.
 */
package com.solmero.android.ocr.idcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Stack;

/**
 * IDCardDto flow: steps definition
 * IDCardDetectHelper
 *
 */
public class IDCardDetectHelper extends IDCardConstants {
    public static final String TAG = IDCardDetectHelper.class.getSimpleName();
    private static IDCardDetectHelper instance = null;

    /**
     * Throws unless startFlow has created an instance that has not since been cleared by
     * BACK_TO_START or manual input.
     */
    static IDCardDetectHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("IDCardDetectHelper did not init");
        }
        return instance;
    }

    /**
     * Clearing this lets the next startFlow build a fresh flow instead of returning the logging
     * no-op.
     */
    private static void resetInstance() {
        instance = null;
    }

    // static methods: Parcelable <-> Intent, State Transition

    public static IDCardFrontDto frontDtoFromIntent(Intent data) {
        // Never returns null: a null intent and a missing front extra both give a new empty dto.
        IDCardFrontDto front;
        if (data == null) {
            front = new IDCardFrontDto();
        } else {
            front = data.getParcelableExtra(EXTRA_ID_CARD_FRONT);
            if (front == null) {
                front = new IDCardFrontDto();
            }
        }

        return front;
    }

    /**
     * Same fallback as frontDtoFromIntent, applied to the back extra.
     */
    public static IDCardBackDto backDtoFromIntent(Intent data) {
        IDCardBackDto back;
        if (data == null) {
            back = new IDCardBackDto();
        } else {
            back = data.getParcelableExtra(EXTRA_ID_CARD_BACK);
            if (back == null) {
                back = new IDCardBackDto();
            }
        }
        return back;
    }

    /**
     * Both halves are always present, possibly empty, because both lookups fall back to new dtos.
     */
    public static IDCardDto idCardDtoFromIntent(Intent data) {
        IDCardFrontDto front = frontDtoFromIntent(data);
        IDCardBackDto back = backDtoFromIntent(data);
        return new IDCardDto(front, back);
    }

    /**
     * Returns null when the extra is absent; data itself must not be null.
     */
    public static Bundle messengerFromIntent(Intent data) {
        return data.getBundleExtra(EXTRA_ID_CARD_MESSENGER);
    }

    /**
     * Copies the dto field by field into a new front dto stored under EXTRA_ID_CARD_FRONT and
     * returns the same intent, so the caller's dto object is not placed in the intent.
     */
    public static Intent putFrontDto(@NonNull IDCardFrontDto frontDto, @NonNull Intent data) {
        return putFrontFields(frontDto.getName(), frontDto.getIdNumber(), frontDto.getAddress(),
                              frontDto.getBirth(), frontDto.getSex(), frontDto.getNation(),
                              frontDto.getFilepath(), data);
    }

    public static Intent putFrontFields(@NonNull String name, @NonNull String idNumber,
                                        @NonNull String address, @NonNull String birth, @NonNull String sex,
                                        @NonNull String nation, @NonNull String filepath, @NonNull Intent data) {
        return data.putExtra(EXTRA_ID_CARD_FRONT, new IDCardFrontDto()
                                                  .setName(name)
                                                  .setIdNumber(idNumber)
                                                  .setAddress(address)
                                                  .setBirth(birth)
                                                  .setSex(sex)
                                                  .setNation(nation)
                                                  .setFilepath(filepath));
    }

    public static Intent putBackDto(@NonNull IDCardBackDto backDto, @NonNull Intent data) {
        return putBackFields(backDto.getOffice(), backDto.getValidDate(), backDto.getFilepath(), data);
    }

    /**
     * filepath may be null, unlike the other fields; any back extra already on data is replaced.
     */
    public static Intent putBackFields(@NonNull String office, @NonNull String validDate,
                                       String filepath, @NonNull Intent data) {
        return data.putExtra(EXTRA_ID_CARD_BACK, new IDCardBackDto()
                                                 .setOffice(office).setValidDate(validDate)
                                                 .setFilepath(filepath));
    }

    // static entry method to start processing flow
    public static Flow startFlow(@NonNull IDCardDetectOptions options) {
        return startFlow(options, null);
    }

    /**
     * Only one flow can be active: while an instance exists, the options and messenger passed here
     * are ignored and a Flow that only logs is returned. Otherwise the instance is created here,
     * before the caller launches anything.
     */
    public static Flow startFlow(@NonNull IDCardDetectOptions options, @Nullable Bundle messenger) {
        Flow flow;
        if (instance != null) {
            flow = new FakeFlowImpl();
        } else {
            instance = new IDCardDetectHelper(options, messenger);
            flow = new FlowImpl();
        }

        return flow;
    }

    // other non-static methods: listener(activity->this), state machine

    private IDCardDetectOptions options;

    /**
     * Only countRetry changes this; retriesExhausted compares it with the options' retry limit.
     */
    private int retryCount = 0;

    private IDCardFrontDto frontDto;
    private IDCardBackDto backDto;

    private Bundle messenger;

    /**
     * Steps already launched; the top is the step whose activity is currently open, which retry
     * and back rely on.
     */
    private Stack<Integer> completedSteps = new Stack<Integer>();

    /**
     * Steps still to launch, next one on top; replaced by a freshly built stack from the options
     * in the constructor and on restart.
     */
    private Stack<Integer> pendingSteps = new Stack<Integer>();

    /**
     * Builds the initial step stack from the options and starts with empty dtos; later assignments
     * all go through the intent readers, so frontDto and backDto are never null.
     */
    private IDCardDetectHelper(IDCardDetectOptions options, @Nullable Bundle messenger) {
        this.options = options;
        this.messenger = messenger;

        // build steps
        pendingSteps = this.options.buildSteps();

        frontDto = new IDCardFrontDto();
        backDto = new IDCardBackDto();
    }

    /**
     * Moves the next pending step onto the completed stack and launches it; Stack.pop throws
     * EmptyStackException if nothing is pending.
     */
    protected void advance(@NonNull __IDCardDetectGhostActivity master) {
        int current = pendingSteps.pop();
        completedSteps.push(current);
        launchStep(master, current);
    }

    /**
     * Returns the current step to the pending stack and reopens the step before it. Example with
     * default options after FRONT_CAPTURE and FRONT_CONFIRM: going back moves FRONT_CONFIRM to
     * pending and relaunches FRONT_CAPTURE; going back again empties completed, so BACK_TO_START
     * ends the flow as cancelled.
     */
    private void goBack(@NonNull __IDCardDetectGhostActivity master) {
        pendingSteps.push(completedSteps.pop());
        if (completedSteps.isEmpty()) {
            launchStep(master, BACK_TO_START);
        } else {
            int last = completedSteps.peek();
            launchStep(master, last);
        }
    }

    /**
     * Relaunches the step on top of the completed stack without moving either stack.
     */
    private void retryCurrent(@NonNull __IDCardDetectGhostActivity master) {
        launchStep(master, completedSteps.peek());
    }

    /**
     * Discards progress and rebuilds the steps from the options, then launches the first one; the
     * dtos and messenger are kept as they are.
     */
    private void restart(@NonNull __IDCardDetectGhostActivity master) {
        completedSteps.clear();
        pendingSteps = options.buildSteps();
        advance(master);
    }

    /**
     * Dispatches on resultCode first: RESULT_OK stores the returned data for the finished request
     * and advances; RESULT_BACK, RESULT_RETRY, RESULT_RESTART and RESULT_MANUAL_INPUT move through
     * the stacks or end the flow. Any other result code, or RESULT_OK with an unknown request
     * code, changes nothing.
     */
    protected void onStepResult(@NonNull __IDCardDetectGhostActivity master, int requestCode,
                                int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FRONT_CAPTURE:
                    // front side is collected
                    frontDto = frontDtoFromIntent(data);
                    advance(master);
                    break;
                case REQUEST_FRONT_CONFIRM:
                    // front side is confirmed
                    frontDto = frontDtoFromIntent(data);
                    // A confirm screen may hand back a replacement messenger bundle; without the
                    // extra the current one is kept for later steps.
                    if (data.hasExtra(EXTRA_ID_CARD_MESSENGER)) {
                        messenger = messengerFromIntent(data);
                    }
                    advance(master);
                    break;
                case REQUEST_BACK_CAPTURE:
                    // back side is collected
                    backDto = backDtoFromIntent(data);
                    advance(master);
                    break;
                case REQUEST_BACK_CONFIRM:
                    // back side is confirmed
                    backDto = backDtoFromIntent(data);
                    if (data.hasExtra(EXTRA_ID_CARD_MESSENGER)) {
                        messenger = messengerFromIntent(data);
                    }
                    advance(master);
                    break;
                case REQUEST_BOTH_CONFIRM:
                    // both front & back are confirmed
                    frontDto = frontDtoFromIntent(data);
                    backDto = backDtoFromIntent(data);
                    if (data.hasExtra(EXTRA_ID_CARD_MESSENGER)) {
                        messenger = messengerFromIntent(data);
                    }
                    advance(master);
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_BACK) {
            // Edits on the screen being left are kept only when it sends them back; otherwise the
            // stored dtos stay as they were.
            if (data != null && data.hasExtra(EXTRA_ID_CARD_FRONT)) {
                frontDto = frontDtoFromIntent(data);
            }
            if (data != null && data.hasExtra(EXTRA_ID_CARD_BACK)) {
                backDto = backDtoFromIntent(data);
            }
            goBack(master);
        } else if (resultCode == RESULT_RETRY) {
            retryCurrent(master);
        } else if (resultCode == RESULT_RESTART) {
            restart(master);
        } else if (resultCode == RESULT_MANUAL_INPUT) {
            // The instance is cleared before the result is built, so a new flow can start once
            // this one finishes.
            resetInstance();
            // get Front/Back dto from data
            frontDto = frontDtoFromIntent(data);
            backDto = backDtoFromIntent(data);
            // collect all, stuff to new data
            Intent localData = new Intent();
            // The caller gets RESULT_CANCELED with this flag set, which sets it apart from the
            // plain cancel sent by BACK_TO_START, together with the front and back data the step
            // returned.
            localData.putExtra(EXTRA_ID_CARD_MANUAL_INPUT, true);
            if (frontDto != null) {
                putFrontDto(frontDto, localData);
            }
            if (backDto != null) {
                putBackDto(backDto, localData);
            }
            master.setResult(Activity.RESULT_CANCELED, localData);
            master.finish();
        }
    }

    /**
     * Request codes for the child activities; onStepResult maps each one back to the step that
     * produced it.
     */
    private static final int REQUEST_FRONT_CAPTURE = 1000;
    private static final int REQUEST_FRONT_CONFIRM = 1001;
    private static final int REQUEST_BACK_CAPTURE = 1010;
    private static final int REQUEST_BACK_CONFIRM = 1011;
    private static final int REQUEST_BOTH_CONFIRM = 1100;
    /**
     * Must equal IDCardDetectOptions.BACK_TO_START, because buildSteps pushes that value and
     * launchStep switches on this one.
     */
    private static final int BACK_TO_START = 100;

    /**
     * Starts the child activity for a step id from the options' constants. Capture steps open
     * IDCardDetectActivity with the capture type; confirm steps open the activity class chosen in
     * the options and pass the current dtos and messenger.
     */
    private void launchStep(@NonNull __IDCardDetectGhostActivity master, int step) {
        switch (step) {
            case IDCardDetectOptions.FRONT_CAPTURE:
                Intent frontCaptureIntent = new Intent(master, IDCardDetectActivity.class);
                frontCaptureIntent.putExtra(EXTRA_CAPTURE_TYPE, CAPTURE_TYPE_FRONT);
                master.startActivityForResult(frontCaptureIntent, REQUEST_FRONT_CAPTURE);
                break;
            case IDCardDetectOptions.FRONT_CONFIRM:
                // buildSteps adds FRONT_CONFIRM only when a front activity is set, so this class
                // is not null here; the same holds for the back and combined confirms.
                Intent frontConfirmIntent = new Intent(master, options.getFrontActivity());
                putFrontDto(frontDto, frontConfirmIntent);
                frontConfirmIntent.putExtra(EXTRA_ID_CARD_MESSENGER, messenger);
                master.startActivityForResult(frontConfirmIntent, REQUEST_FRONT_CONFIRM);
                break;
            case IDCardDetectOptions.BACK_CAPTURE:
                Intent backCaptureIntent = new Intent(master, IDCardDetectActivity.class);
                backCaptureIntent.putExtra(EXTRA_CAPTURE_TYPE, CAPTURE_TYPE_BACK);
                master.startActivityForResult(backCaptureIntent, REQUEST_BACK_CAPTURE);
                break;
            case IDCardDetectOptions.BACK_CONFIRM:
                Intent backConfirmIntent = new Intent(master, options.getBackActivity());
                putBackDto(backDto, backConfirmIntent);
                backConfirmIntent.putExtra(EXTRA_ID_CARD_MESSENGER, messenger);
                master.startActivityForResult(backConfirmIntent, REQUEST_BACK_CONFIRM);
                break;
            case IDCardDetectOptions.BOTH_CONFIRM:
                Intent bothConfirmIntent = new Intent(master, options.getBothActivity());
                putFrontDto(frontDto, bothConfirmIntent);
                putBackDto(backDto, bothConfirmIntent);
                bothConfirmIntent.putExtra(EXTRA_ID_CARD_MESSENGER, messenger);
                master.startActivityForResult(bothConfirmIntent, REQUEST_BOTH_CONFIRM);
                break;
            case BACK_TO_START:
                // stop Flow: calling -> __IDCardDetectGhostActivity(this flow)
                resetInstance();

                // return to calling Activity here
                if (pendingSteps.size() > 0 && completedSteps.size() == 0) {
                    // Reached by going back from the first step: the caller gets RESULT_CANCELED
                    // with the messenger and both dtos as they stand.
                    Intent data = new Intent();
                    data.putExtra(EXTRA_ID_CARD_MESSENGER, messenger);
                    if (frontDto != null) {
                        putFrontDto(frontDto, data);
                    }
                    if (backDto != null) {
                        putBackDto(backDto, data);
                    }
                    master.setResult(Activity.RESULT_CANCELED, data);
                    master.finish();
                } else if (pendingSteps.size() == 0 && completedSteps.size() > 0) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_ID_CARD_MESSENGER, messenger);
                    // Only valid halves are returned; if neither is valid the caller gets
                    // RESULT_CANCELED with no data at all, not even the messenger.
                    if (frontDto.isInvalid() && backDto.isInvalid()) {
                        // both are not valid
                        master.setResult(Activity.RESULT_CANCELED);
                        master.finish();
                    } else {
                        if (!frontDto.isInvalid()) {
                            putFrontDto(frontDto, data);
                        }
                        if (!backDto.isInvalid()) {
                            putBackDto(backDto, data);
                        }
                        master.setResult(Activity.RESULT_OK, data);
                        master.finish();
                    }
                }
                break;
            default:
                throw new RuntimeException("-IDCardDetectHelper-, unknow step: " + step);
        }
    }

    protected void countRetry() {
        retryCount++;
    }

    /**
     * With the default limit of 3 this becomes true only after the fourth countRetry, since the
     * test is strictly greater.
     */
    protected boolean retriesExhausted() {
        return retryCount > options.getRetryLimit();
    }
}
