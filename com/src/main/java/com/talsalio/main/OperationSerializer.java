package com.talsalio.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class OperationSerializer {


    public void serialize(List<Operation> operationList, File file) throws Exception {

        FileOutputStream fos = new FileOutputStream(file);
        ObjectOutputStream out = new ObjectOutputStream(fos);

        /***
         * An Object that cannot be serialized will trigger a runtime exception.
         * The most common problem is that the object tree of the object being written to the stream is too complex.
         * When you run into this problem, marking certain fields as transient can often solve the problem.
         */
        for (Operation o : operationList) {
            // Every operation is prepared before the list is written, so toSerialize runs on all
            // of them first.
            o.toSerialize();
        }

        // The whole list goes out as one object, matching the single readObject call in
        // deserialize.
        out.writeObject(operationList);

        out.close();
    }


    public List<Operation> deserialize(File file) throws Exception {

        FileInputStream fis = new FileInputStream(file);
        ObjectInputStream in = new ObjectInputStream(fis);

        // The element type is unchecked here; a wrong element type only fails in the loop below.
        List<Operation> operationList = (ArrayList) in.readObject();

        in.close();

        for (Operation o : operationList) {
            System.out.println("Deserialization output" + o.toString());
        }

        return operationList;
    }
}
