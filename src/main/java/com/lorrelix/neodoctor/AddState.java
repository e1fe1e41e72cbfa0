/*
 * Holds an add-operation status as a state constant's name: 0 gives Adding, 1 Added, -1 Faild;
 * other values and the no-argument constructor leave it null.
 */
package com.lorrelix.neodoctor;

public class AddState {
    private String stateValue;
    public AddState(){

    }

    public AddState(int value) {
        if(value==0){
            stateValue = state.Adding.toString();
        }else if(value == 1){
            stateValue = state.Added.toString();
        }else if(value == -1){
            stateValue = state.Faild.toString();
        }
    }

    public String getStateValue() {
        return stateValue;
    }

    public enum state{
        Adding, Added, Faild
    }
}
