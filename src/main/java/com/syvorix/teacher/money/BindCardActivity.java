/*
 * Hosts the card-binding flow in a fragment container, starting with the first binding fragment.
 */
package com.syvorix.teacher.money;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.syvorix.teacher.R;
import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.entity.BankCardEntity;
import com.syvorix.teacher.money.fragment.BindCardFragment1;

public class BindCardActivity extends BaseActivity  {

  /**
   * Static, so a single value is shared by all instances and lasts as long as the process, beyond
   * this activity.
   */
  public static BankCardEntity bankCardEntity;
    Fragment mBindCard1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_card);

        mBindCard1 = new BindCardFragment1();

        replaceView(mBindCard1);

    }


    /**
     * replace removes whatever fragment the container holds. commit only schedules the
     * transaction, which then runs later on the main thread.
     */
    private void replaceView(Fragment fragment){

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.bind_card_container,fragment);

        fragmentTransaction.commit();
    }
}
